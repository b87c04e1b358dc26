/*
 * Routes app logging: logcat writes are queued on one single-thread scope, while structured log
 * entries and memory samples are queued on a second, so slow use-case or repository work never
 * delays logcat output. The safeExecute helpers run a block inside try/catch and pass any
 * Exception to onError, which by default goes to the crashlytics() extension; the variants differ
 * only in what they return after a failure.
 */
package com.valnolio.inthegametv.utils

import android.util.Log
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckWrapper
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.useCase.debug.EmitLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object Logger {
    // Each scope runs on its own single thread so entries keep their order.
    private val logcatScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val loggingScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    fun e(tag: String?, message: String) {
        // enableLogs is read when the queued task runs, not when e() is called, so a message
        // queued just before logs are turned off is dropped.
        logcatScope.launch {
            if (LibraryModule.enableLogs) Log.e(tag, message)
        }
    }

    fun d(tag: String?, message: String) {
        logcatScope.launch {
            if (LibraryModule.enableLogs) Log.d(tag, message)
        }
    }

    fun v(tag: String?, message: String) {
        logcatScope.launch {
            if (LibraryModule.enableLogs) Log.v(tag, message)
        }
    }

    fun w(tag: String?, message: String) {
        logcatScope.launch {
            if (LibraryModule.enableLogs) Log.w(tag, message)
        }
    }

    fun i(tag: String?, message: String) {
        logcatScope.launch {
            if (LibraryModule.enableLogs) Log.i(tag, message)
        }
    }

    /**
     * Fire-and-forget: returns before the entry is emitted, and the caller never sees failures
     * from emitLog.
     */
    fun quickLog(message: ILog) {
        loggingScope.launch {
            UseCaseModule.emitLog.invoke(EmitLog.Param(message))
        }
    }

    internal fun logMemory(data: FlexiMemoryCheckWrapper) {
        loggingScope.launch {
            // Forwards the four fields of data.data in this fixed order.
            RepositoryModule.debugRepository.addMemoryLog(
                data.data.requireMemory,
                data.data.availableMemory,
                data.data.lowMemory,
                data.data.skipped
            )
        }
    }

    inline fun safeExecuteUnit(
        crossinline block: () -> Unit,
        crossinline onError: (Exception) -> Unit = { it.crashlytics() }
    ) {
        // Only Exception is caught, so Errors such as OutOfMemoryError still reach the caller.
        try {
            block()
        } catch (e: Exception) {
            onError(e)
        }
    }

    inline fun <R> safeExecute(
        crossinline block: () -> R,
        defaultValue: R,
        crossinline onError: (Exception) -> Unit = { it.crashlytics() }
    ): R {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            // For example, safeExecute({ s.toInt() }, 0) with s = "x" reports the
            // NumberFormatException and returns 0.
            defaultValue
        }
    }

    inline fun <R> safeExecute(
        crossinline block: () -> R,
        crossinline onError: (Exception) -> Unit = { it.crashlytics() }
    ): R {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            // Reports, then rethrows the same exception, so the caller still has to handle it.
            throw e
        }
    }

    inline fun <R> safeExecuteResult(
        crossinline block: () -> R,
        crossinline onError: (Exception) -> R
    ): R {
        return try {
            block()
        } catch (e: Exception) {
            // onError builds the result itself, and nothing is reported unless onError does it.
            onError(e)
        }
    }

    inline fun <R> safeExecuteNullable(
        crossinline block: () -> R,
        defaultValue: R? = null,
        crossinline onError: (Exception) -> Unit = { it.crashlytics() }
    ): R? {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            // With no defaultValue given, a failure yields null.
            defaultValue
        }
    }
}
