/*
 * Declares user storage and authentication. It offers a flow and a fetch of the current user,
 * authentication by account, updates from either the domain or the database model, and clearing.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    fun observeCurrentUser(): Flow<User>
    /**
     * Throws when no user is saved; observeCurrentUser emits nothing until one is.
     */
    suspend fun fetchCurrentUser(): User
    suspend fun authenticate(
        accountId: String,
        channelSlug: String?,
        foreignId: String?,
        errorContextInternalString: String,
        initiateNewUser: Boolean = false,
    ): AuthResult

    suspend fun updateUser(user: User)
    suspend fun updateUser(userDB: UserDB)
    suspend fun clearUsers()
    suspend fun clearAllData()
    /**
     * Returns the database model rather than User, and may return null.
     */
    suspend fun fetchCommonUser(): UserDB?
}
