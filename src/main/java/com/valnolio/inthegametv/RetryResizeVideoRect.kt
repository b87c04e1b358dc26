/*
 * Waits for the main thread to be reported healthy, then runs the video rectangle resize on the
 * main dispatcher. It checks up to maxAttempts times, doubling the delay between checks. The first
 * healthy check runs the resize once and returns; if every check fails, only a warning is logged.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ITGOverlayView.retryResizeVideoRect(
    maxAttempts: Int,
    initialDelayMs: Long,
    maxDelayMs: Long,
    overlayView: ITGOverlayView,
    flexiVideoRect: FlexiVideoRect,
    duration: Long,
    objectFit: Boolean,
) {
    var delayMs = initialDelayMs

    // The attempt index is zero-based and the resize uses it only for logging. With maxAttempts of
    // zero or less, no check runs.
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy) {
            withContext(Dispatchers.Main) {
                overlayView.resizeVideoRectOnMain(
                    attempt = attempt,
                    overlayView = overlayView,
                    flexiVideoRect = flexiVideoRect,
                    duration = duration,
                    objectFit = objectFit
                )
            }
            return
        } else {
            // No delay follows the final check. For example, initial 100 ms with a 500 ms cap
            // waits 100, 200, 400 and 500 between five checks.
            if (attempt < maxAttempts - 1) {
                delay(delayMs)

                // Exponential backoff, capped at maxDelayMs
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
