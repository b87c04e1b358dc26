package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "UIHealthCheck"

/**
 * Repeatedly probes main-thread health with exponential backoff. Each iteration:
 *
 * 1. If the main thread is unhealthy, sleep the current backoff, warn, and double it (capped
 *    at [maxDelayMs]). No backoff is slept on the last attempt.
 * 2. If healthy, dispatch [probe] to the Main dispatcher and return whatever it yields.
 *
 * Returns null if the main thread never became healthy within [maxAttempts] attempts.
 */
internal suspend fun <T> runSuspendIfMainThreadIsHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    probe: (attempt: Int) -> T?,
): T? {
    var delayMs = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (!LibraryModule.isMainThreadHealthy()) {
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w(TAG, "Delay before attempt $attempt")
                // With 100 initial and 1000 cap, sleeps go 100, 200, 400, 800, 1000.
                delayMs = minOf(delayMs * 2, maxDelayMs)
            }
            // Skips only this attempt; the loop continues to the next one.
            return@repeat
        }

        // Returns from the whole function, so a null from probe ends retrying instead of trying
        // again.
        return withContext(Dispatchers.Main) {
            probe(attempt)
        }
    }
    Logger.w(TAG, "Main thread unhealthy after $maxAttempts attempts")
    return null
}
