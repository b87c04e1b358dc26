/*
 * Delegates token reads and writes to the injected ITGPreferences, passing env and accountID
 * through unchanged; reads may yield null.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.ITGPreferences

internal class UserTokenSourceImpl(
    private val itgPreferences: ITGPreferences,
) : UserTokenSource {
    override fun getUserToken(env: String, accountID: String): String? {
        return itgPreferences.getUserToken(env, accountID)
    }

    override fun setUserToken(
        env: String,
        accountID: String,
        token: String
    ) {
        itgPreferences.setUserToken(env, accountID, token)
    }
}
