/*
 * Uses the same capped-backoff wait for a healthy main thread as the aspect-ratio retry, but once
 * healthy it builds a NotifyResizeModeRequested for the view and calls it on Dispatchers.Main.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun retryUntilMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long, // Maximum delay between attempts
    view: ITGOverlayView,
    objectFit: Boolean,
): Unit? {
    var delayMillis = initialDelayMs

    for (attempt in 0 until maxAttempts) {
        if (LibraryModule.isMainThreadHealthy) {
            return withContext(Dispatchers.Main) {
                // The attempt value passed on counts the unhealthy checks that came before this
                // one.
                NotifyResizeModeRequested(view).notifyResizeModeRequested(attempt, objectFit)
            }
        } else if (attempt < maxAttempts - 1) {
            delay(delayMillis)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")

            delayMillis =
                minOf(delayMillis * 2, maxDelayMs) // Exponential backoff with a capp
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    // Reached only after maxAttempts unhealthy checks, with no notification sent.
    return null // All attempts failed
}
