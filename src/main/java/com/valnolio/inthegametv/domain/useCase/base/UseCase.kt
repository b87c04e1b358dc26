/*
 * invoke switches to runContext for execute and converts the outcome to a Resource, so callers see
 * no exception except cancellation.
 */
package com.valnolio.inthegametv.domain.useCase.base

import com.valnolio.inthegametv.di.LibraryModule
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs execute on runContext and wraps the outcome: a value gives Success, null or an exception
 * gives Failure.
 */
abstract class UseCase<in P, O>(
    private val runContext: CoroutineDispatcher
) {

    /**
     * Returning null is how a subclass reports no result; it becomes a Failure whose message names
     * the subclass, such as "FetchCurrentUser gave no result".
     */
    protected abstract suspend fun execute(parameters: P): O?

    suspend operator fun invoke(parameters: P): Resource<O> {
        return try {
            withContext(runContext) { execute(parameters) }
                ?.let { Resource.Success(it) }
                ?: Resource.Failure(IllegalStateException("${javaClass.simpleName} gave no result"))
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation still propagates instead of turning into a
            // Failure.
            throw e
        } catch (e: Exception) {
            // Only Exception is caught; an Error still propagates to the caller.
            if (LibraryModule.enableLogs) e.printStackTrace()
            Resource.Failure(e)
        }
    }
}
