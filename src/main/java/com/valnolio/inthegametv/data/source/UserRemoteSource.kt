/*
 * Declares registration of a user with the remote service, returning its details.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.UserDetailsRemote

interface UserRemoteSource {
    suspend fun register(accountId: String?, foreignId: String?, errorContextInternalString: String?): UserDetailsRemote
}
