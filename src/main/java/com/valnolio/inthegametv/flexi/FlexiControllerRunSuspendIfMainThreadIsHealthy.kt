/*
 * Polls LibraryModule's main-thread health check up to maxAttempts times with capped exponential
 * backoff. On the first healthy check it runs the block on the Main dispatcher and returns the
 * result. It returns null if no check passes.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun <T> FlexiController.Companion.runSuspendIfMainThreadIsHealthy(
    initialDelayMs: Long = 100L,
    maxAttempts: Int = 15,
    maxDelayMs: Long = 5000L,
    block: () -> T
): T? {
    var currentDelay = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            // The return exits the whole function from inside repeat; a block that returns null
            // looks the same to callers as the unhealthy case.
            return withContext(Dispatchers.Main) {
                executeHealthCheckAttempt(attempt, block)
            }
        }

        // Delay before next attempt
        if (attempt < maxAttempts - 1) {
            // No wait follows the last attempt; with defaults the 14 waits are 100, 200, 400, 800,
            // 1600 and 3200 ms, then 5000 ms eight times.
            delay(currentDelay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            // Exponential backoff with cap
            currentDelay = minOf(currentDelay * 2, maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
