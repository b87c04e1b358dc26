/*
 * Manages the signed-in user. authenticate either reuses the locally stored user and its token or
 * registers a new user through the remote source. Registration saves the returned token, clears
 * user prefs, deletes all stored users and then inserts the new one. Most local reads and writes
 * switch to Dispatchers.IO, but fetchCurrentUser and the User overload of updateUser call the
 * source on the caller's context. observeCurrentUser maps the stored-user stream to domain Users
 * and skips nulls.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.data.UserDetailsRemote.Companion.toUser
import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.data.db.model.UserDB.Companion.toUserDomain
import com.valnolio.inthegametv.data.source.UserLocaleSource
import com.valnolio.inthegametv.data.source.UserRemoteSource
import com.valnolio.inthegametv.data.source.UserTokenSource
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.model.User.Companion.toUserDB
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class UserRepositoryImpl(
    private val userLocaleSource: UserLocaleSource,
    private val userRemoteSource: UserRemoteSource,
    private val userTokenSource: UserTokenSource
) : UserRepository {

    /**
     * Stored state is only reused when every check passes. Registration errors come back as
     * AuthResult.Error, while a missing user on the reuse path is thrown.
     */
    override suspend fun authenticate(
        accountId: String,
        channelSlug: String?,
        foreignId: String?,
        errorContextInternalString: String,
        initiateNewUser: Boolean
    ): AuthResult {
        return coroutineScope {
            // Check if current user and assigned token exists.
            // If so, validate if token can be reused.
            val token = userTokenSource
                .getUserToken(LibraryModule.environment.envName, LibraryModule.accountId)
            // The token lookup is keyed by LibraryModule.accountId, not by the accountId argument.
            // The stored user is read on Dispatchers.IO.
            val user = fetchCommonUser()
            // Any single condition forces registration. For example, with a saved token and a
            // stored foreignId "a", calling with foreignId "b" registers again. A null stored
            // foreignId matches only a null argument.
            if (initiateNewUser ||
                token.isNullOrEmpty() ||
                user == null ||
                user.foreignId != foreignId
            ) {
                putUser(accountId, foreignId, errorContextInternalString)
            } else {
                loadExistingUser()
            }
        }
    }

    /**
     * This reads the stored user a second time. If the user is gone by now, it throws instead of
     * returning AuthResult.Error. A null token becomes an empty string.
     */
    private suspend fun loadExistingUser(): AuthResult {
        return fetchCommonUser()?.let { user ->
            AuthResult.Open(user.token ?: "")
        } ?: run {
            throw IllegalStateException("Saved user is null")
        }
    }

    private suspend fun putUser(
        accountId: String,
        foreignId: String?,
        errorContextInternalString: String
    ): AuthResult {
        // Any Exception from registration or local storage, except cancellation, is returned as
        // AuthResult.Error rather than thrown.
        return try {
            (userRemoteSource.register(
                accountId,
                foreignId,
                errorContextInternalString
            ))
                .let { user ->
                    // Save user token for future requests.
                    user.token?.let { token ->
                        userTokenSource.setUserToken(
                            LibraryModule.environment.envName,
                            LibraryModule.accountId, token
                        )
                    }
                    // Clear stored user preferences.
                    userLocaleSource.clearUserPrefs()
                    // Reset previously registered users from local storage.
                    userLocaleSource.deleteAll()
                    // Save the user to the local database.
                    val userDB = user.toUser().toUserDomain()
                    // The new user is inserted only after deleteAll, so no earlier user rows
                    // remain.
                    updateUser(userDB)
                    Logger.d(this::class.simpleName, "Registered user: $user")
                    // When the server sends no token, the caller gets an empty string, and
                    // setUserToken was skipped above.
                    AuthResult.Open(user.token ?: "")
                }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the catch-all below does not turn a cancelled coroutine
            // into AuthResult.Error.
            throw e
        } catch (e: Exception) {
            Logger.e(this::class.simpleName, "User registration failed $e")
            // Print stack trace if logs are enabled.
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            // The exception goes back to the caller inside the result instead of being thrown.
            AuthResult.Error(e)
        }
    }

    /**
     * Unlike the UserDB overload, this overload does not switch to Dispatchers.IO.
     */
    override suspend fun updateUser(user: User) {
        userLocaleSource.insert(user.toUserDB())
    }

    override suspend fun updateUser(userDB: UserDB) {
        withContext(Dispatchers.IO) {
            userLocaleSource.insert(userDB)
        }
    }

    override suspend fun clearUsers() {
        withContext(Dispatchers.IO) {
            userLocaleSource.deleteAll()
        }
    }

    /**
     * Prefs are cleared before the user rows are deleted, the same order that registration uses.
     */
    override suspend fun clearAllData() {
        withContext(Dispatchers.IO) {
            userLocaleSource.clearUserPrefs()
            userLocaleSource.deleteAll()
        }
    }

    override suspend fun fetchCommonUser(): UserDB? {
        return withContext(Dispatchers.IO) {
            userLocaleSource.getUser()
        }
    }

    /**
     * This reads on the caller's context. It throws when no user is stored, rather than returning
     * null like fetchCommonUser.
     */
    override suspend fun fetchCurrentUser(): User {
        return userLocaleSource.getUser()?.let {
            it.toUserDomain()
        } ?: run {
            throw IllegalStateException("No user saved")
        }
    }

    override fun observeCurrentUser(): Flow<User> {
        // filterNotNull drops emissions while no user is stored, so collectors see nothing until a
        // user is inserted.
        return userLocaleSource.observeUser().filterNotNull().map {
            it.toUserDomain()
        }
    }
}
