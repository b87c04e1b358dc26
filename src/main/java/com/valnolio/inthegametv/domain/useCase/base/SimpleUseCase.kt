/*
 * Base for suspending use cases that callers invoke like a function; subclasses only implement
 * execute.
 */
package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class SimpleUseCase<Params, Output>(
    private val coroutineDispatcher: CoroutineDispatcher?,
) {

    protected abstract suspend fun execute(parameters: Params): Output

    suspend operator fun invoke(
        parameters: Params
    ): Output {
        // A null dispatcher runs execute on the caller's context with no context switch.
        return if (coroutineDispatcher != null) {
            withContext(coroutineDispatcher) {
                execute(parameters)
            }
        } else {
            execute(parameters)
        }
    }
}
