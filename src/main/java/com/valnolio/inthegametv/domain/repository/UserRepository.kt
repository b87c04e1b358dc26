package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    fun observeCurrentUser(): Flow<User?>
    /**
     * Nullable, like observeCurrentUser, so callers must handle having no user.
     */
    suspend fun fetchCurrentUser(): User?
    suspend fun authenticate(
        accountId: String,
        channelSlug: String,
        foreignId: String,
        errorContextInternalString: String,
        initiateNewUser: Boolean = false,
    ): AuthResult

    /**
     * Overloaded to accept either the domain User or the stored UserDB form.
     */
    suspend fun updateUser(user: User)
    suspend fun updateUser(userDB: UserDB)
    suspend fun clearUsers()
    suspend fun fetchCommonUser(): UserDB?
}
