/*
 * Registers a user by calling the authorized service's getNewUser with the environment's user-init
 * URL, and bridges the Retrofit callback into a suspending result. A 2xx body resumes the
 * coroutine, while a missing body or an error status throws. A foreign id absent from the response
 * is filled in from the argument.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRemoteSourceImpl : UserRemoteSource {
    /**
     * Built on suspendCoroutine, so no cancellation handler is attached; the request keeps running
     * until Retrofit calls back, even if the caller is cancelled.
     */
    override suspend fun register(
        accountId: String?,
        foreignId: String?,
        errorContextInternalString: String?
    ): UserDetailsRemote =
        suspendCoroutine { continuation ->
            val call = NetworkManager.authorizedService
                .getNewUser(LibraryModule.environment.userInitURL, accountId, foreignId, errorContextInternalString)
            call.enqueue(object : Callback<UserDetailsRemote?> {
                override fun onResponse(
                    call: Call<UserDetailsRemote?>,
                    response: Response<UserDetailsRemote?>
                ) {
                    if (response.isSuccessful) {
                        var user: UserDetailsRemote? = response.body()
                        if (user != null) {
                            // Fall back to the supplied foreign id when the response has none
                            if (user.foreignId == null && !foreignId.isNullOrEmpty()) {
                                // copy replaces only foreignId; for example, a null foreignId with
                                // the argument "42" becomes "42", while a null or empty argument
                                // leaves it null.
                                user = user.copy(foreignId = foreignId)
                            }
                            continuation.resume(user)
                        } else {
                            continuation.resumeWithException(NullPointerException("Response body is null!"))
                        }
                    } else {
                        // Error statuses become an Exception whose message is just the status
                        // code, for example "401".
                        continuation.resumeWithException(Exception(response.code().toString()))
                    }
                }

                override fun onFailure(call: Call<UserDetailsRemote?>, throwable: Throwable) {
                    continuation.resumeWithException(throwable)
                }
            })
        }
}
