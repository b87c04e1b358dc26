/*
 * Polls the main-thread health flag, and on the first healthy reading runs creativeUrlOnMain on
 * the main dispatcher with that attempt index and returns its result; null means no attempt saw a
 * healthy thread.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Retries with a doubling delay (capped at maxDelayMs) until the main thread reports healthy.
private suspend fun ITGOverlayView.awaitMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long
): String? {
    var delayMs = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (!LibraryModule.isMainThreadHealthy) {
            // The last failed attempt skips the wait, so the loop ends at once and null comes
            // back.
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                // Example: with an initial delay of 100 ms and a 500 ms cap, the waits are 100,
                // 200, 400, then 500.
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
            return@repeat
        }
        return withContext(Dispatchers.Main) { creativeUrlOnMain(attempt) }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
