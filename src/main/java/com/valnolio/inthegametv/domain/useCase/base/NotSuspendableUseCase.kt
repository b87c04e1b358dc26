package com.valnolio.inthegametv.domain.useCase.base

/**
 * Runs execute on the caller's thread and returns its value as is.
 */
abstract class NotSuspendableUseCase<in P, O> {

    protected abstract fun execute(parameters: P): O

    operator fun invoke(parameters: P): O = execute(parameters)
}
