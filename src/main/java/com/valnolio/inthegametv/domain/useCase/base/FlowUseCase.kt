package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * The flow runs upstream on dispatcher; an exception in it is emitted as a Failure.
 */
abstract class FlowUseCase<in P, O>(
    private val dispatcher: CoroutineDispatcher
) {

    protected abstract fun execute(parameters: P): Flow<Resource<O>>

    operator fun invoke(parameters: P): Flow<Resource<O>> =
        execute(parameters)
            .catch { emitFailure(it) }
            .flowOn(dispatcher)
}
