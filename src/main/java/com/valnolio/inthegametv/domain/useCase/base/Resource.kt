/*
 * Models an outcome as a value, a failure exception, or interim loading data; companion extensions
 * extract the value or error, yielding null for other variants.
 */
package com.valnolio.inthegametv.domain.useCase.base

sealed class Resource<out T> {
    data class Success<T>(
        val value: T
    ) : Resource<T>()

    data class Failure(
        val throwable: Exception
    ) : Resource<Nothing>()

    data class Loading<T>(
        val data: T
    ) : Resource<T>()

    companion object {

        fun <T> Resource<T>.asSuccessful(): T? {
            return (this as? Success)?.value
        }

        /**
         * Loading and Failure both yield defaultValue, which is false unless given.
         */
        fun Resource<Boolean>.asSuccessful(defaultValue: Boolean = false): Boolean {
            return (this as? Success)?.value ?: defaultValue
        }

        fun <T> Resource<T>.asError(): Exception? {
            return (this as? Failure)?.throwable
        }
    }
}
