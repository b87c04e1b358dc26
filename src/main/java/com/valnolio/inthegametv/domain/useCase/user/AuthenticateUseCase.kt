/*
 * Has the channel repository generate a new session id, then authenticates through the user
 * repository and returns its AuthResult, with Dispatchers.IO handed to the UseCase base. The error
 * context is built from the parameter's resolver, wrapped, and serialized to JSON with the shared
 * Gson instance before being sent.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal.Companion.toErrorContextInternalWrapper

import kotlinx.coroutines.Dispatchers

/*
    Authenticates the account, optionally for a specific channel, sending the serialized
    error context along with the request.
 */
internal class AuthenticateUseCase(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository
) : UseCase<AuthenticateUseCase.AuthenticateParam, AuthResult>(
    Dispatchers.IO
) {

    override suspend fun execute(parameters: AuthenticateParam): AuthResult {
        // A new session id is generated before authenticating
        channelRepository.genSessionId()

        // Arguments are positional: accountId, channelSlug, foreignId, then the context JSON. The
        // two nullable strings share a type, so a swapped order would still compile.
        return userRepository.authenticate(
            parameters.accountId,
            parameters.channelSlug,
            parameters.foreignId,
            LibraryModule.gson.toJson(parameters.itgContextInternalResolver().toErrorContextInternalWrapper())
        )
    }

    /**
     * Holding a function rather than a value means the context is built only when execute runs,
     * once per execution, after the session id is regenerated.
     */
    data class AuthenticateParam(
        val accountId: String,
        val channelSlug: String?,
        val foreignId: String?,
        val itgContextInternalResolver: () -> ITGLogger.ITGContextInternal
    )
}
