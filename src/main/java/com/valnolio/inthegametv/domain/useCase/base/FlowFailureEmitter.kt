/*
 * Wraps the throwable in a new Exception and emits it as Resource.Failure, printing its stack
 * trace first when logs are enabled.
 */
package com.valnolio.inthegametv.domain.useCase.base

import com.valnolio.inthegametv.di.LibraryModule
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> FlowCollector<Resource<T>>.emitFailure(e: Throwable) {
    @Suppress("SENSELESS_COMPARISON")
    if (LibraryModule.enableLogs) {
        e.printStackTrace()
    }
    emit(Resource.Failure(Exception(e)))
}
