/*
 * Adds a stored bearer token to each outgoing request and proceeds. On a 401 or 403 reply it
 * re-authenticates through UserRepository, then sends the request once more with the new token.
 * The token is looked up per call by environment name and account id, so a token saved by a later
 * login is picked up on the next request.
 */
package com.valnolio.inthegametv.network

import com.valnolio.inthegametv.ITGPreferences
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthTokenInterceptor(
    private val itgPreferences: ITGPreferences,
    private val userRepository: UserRepository
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val token = itgPreferences.getUserToken(LibraryModule.environment.envName, LibraryModule.accountId)
        val request = chain.request()

        // With no stored token the request is sent unchanged and relies on the 401/403 path to
        // obtain one.
        val authenticatedRequest = if (token.isNullOrEmpty()) {
            request
                .newBuilder()
        } else {
            request
                .newBuilder()
                .addHeader("Authorization", "Bearer $token")
        }
        val response = chain.proceed(authenticatedRequest.build())

        // if not authenticated, try to authenticate and make the call again.
        if (response.code == 401 || response.code == 403) {
            // runBlocking holds the OkHttp calling thread until authenticate finishes, since
            // intercept must return a Response synchronously.
            val authResult = runBlocking {
                // The log context travels in the "itg_log_context_" request header; a missing
                // header, null parse or malformed JSON all fall back to DEFAULT.
                val json = try {
                    LibraryModule.gson.fromJson(
                        chain.request().headers["itg_log_context_"],
                        ITGLogger.ITGContextInternalWrapper::class.java
                    ) ?: ITGLogger.ITGContextInternalWrapper.DEFAULT
                } catch (e: Exception) {
                    ITGLogger.ITGContextInternalWrapper.DEFAULT
                }

                userRepository.authenticate(
                    LibraryModule.accountId,
                    LibraryModule.channelSlug,
                    LibraryModule.foreignId,
                    LibraryModule.gson.toJson(json), true
                )

            }
            // Only an AuthResult.Open carries a token; any other result leaves newToken null.
            val newToken = (authResult as? AuthResult.Open)?.token
            // The first response is closed before proceeding again so its connection and body are
            // released.
            response.close()
            // The retry starts from the original request, not the one carrying the old header, so
            // only the new header is present. Its response is returned as is, even if it fails
            // again.
            val firstRequest = chain.request()
                .newBuilder()
                // A failed re-login gives no token: the retry then goes without one, not "Bearer null".
                .apply { if (newToken != null) addHeader("Authorization", "Bearer $newToken") }
            return chain.proceed(firstRequest.build())
        }
        return response
    }
}
