package com.valnolio.inthegametv.flexi.components.video

import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Refreshes on the main thread once it reports healthy, trying at most maxAttempts times. Zero or
 * fewer attempts only logs the warning.
 */
internal suspend fun FlexiVideoComponent.runSuspendIfMainThreadIsHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    listIndex: Int?,
    data: JsonObject
) {
    // Doubles after each retry, up to maxDelayMs. A start of 100 with a cap of 300 waits 100, then
    // 200, then 300.
    var currentDelayMs = initialDelayMs
    val maxDelay = maxDelayMs
    var attempts = 0

    while (attempts < maxAttempts) {
        // Check if main thread is healthy
        if (LibraryModule.isMainThreadHealthy()) {
            // Main thread is healthy, execute the suspending function immediately
            withContext(Dispatchers.Main) {
                // attempts counts from zero, so success on the first try reports 0.
                refreshHealthy(attempts, listIndex, data)
            }
            return
        }

        // Only delay when another attempt follows
        if (attempts < maxAttempts - 1) {
            // Delay before next attempt
            delay(currentDelayMs)
            Logger.w("UIHealthCheck", "Delay before attempt $attempts")

            // Exponential backoff for delay
            currentDelayMs = (currentDelayMs * 2).coerceAtMost(maxDelay)
        }
        attempts++
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
