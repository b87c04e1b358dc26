/*
 * Fetches the current user on Dispatchers.IO. A null user becomes a Failure saying
 * FetchCurrentUser gave no result, and a thrown exception becomes a Failure as well.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchCurrentUser(
    private val userRepository: UserRepository
) : UseCase<Unit, User>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): User? {
        return userRepository.fetchCurrentUser()
    }
}
