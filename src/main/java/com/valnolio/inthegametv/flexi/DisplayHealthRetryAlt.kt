package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Waits for the main thread to become healthy, doubling the delay between attempts up to [maxDelayMs],
 * then reads the root view height on the main thread. Returns null if it never becomes healthy.
 */
private suspend fun FlexiController.retryUntilMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long
): Int? {
    var currentDelay = initialDelayMs
    var attempts = 0
    while (attempts < maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempts attemps")
                root().height
            }
        }
        if (attempts < maxAttempts - 1) {
            delay(currentDelay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempts")
            currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
        }
        attempts++
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
