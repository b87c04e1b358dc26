/*
 * Polls the library's main-thread health flag with capped exponential backoff and, once it reads
 * healthy, runs one resize attempt on Dispatchers.Main and returns that attempt's result; null
 * means no ratio was available or every check failed.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun retryResizeAspectRatio(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long, // Maximum delay between attempts
    view: ITGOverlayView,
    objectFit: Boolean,
    flexiVideoRect: FlexiVideoRect,
): Unit? {
    var delayMillis = initialDelayMs

    // With maxAttempts of zero or less the loop is skipped and null is returned at once.
    for (attempt in 0 until maxAttempts) {
        if (LibraryModule.isMainThreadHealthy) {
            return withContext(Dispatchers.Main) {
                processResizeAttempt(attempt, view, objectFit, flexiVideoRect)
            }
        } else if (attempt < maxAttempts - 1) {
            delay(delayMillis)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")

            // Example: a 100 ms start and a 500 ms cap give waits of 100, 200, 400, 500.
            delayMillis =
                minOf(delayMillis * 2, maxDelayMs) // Exponential backoff with a capp
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null // All attempts failed
}
