/*
 * Runs clearPresentableFlexiUnit on Dispatchers.Main once LibraryModule reports the main thread
 * healthy. Between attempts it waits, doubling the wait each time up to maxDelayMs.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun clearWhenMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    unit: FlexiRenderer.PresentableFlexiUnit
) {
    var delay = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            withContext(Dispatchers.Main) {
                clearPresentableFlexiUnit(attempt, unit)
            }
            // Returns from the function, so the warning below is logged only when every attempt
            // found the thread unhealthy.
            return
        }
        if (attempt < maxAttempts - 1) {
            delay(delay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delay = minOf(delay * 2, maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
