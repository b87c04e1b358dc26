/*
 * Declares reading and saving a user token keyed by environment and account.
 */
package com.valnolio.inthegametv.data.source

interface UserTokenSource {
    fun getUserToken(env: String, accountID: String): String?
    fun setUserToken(env: String, accountID: String, token: String)
}
