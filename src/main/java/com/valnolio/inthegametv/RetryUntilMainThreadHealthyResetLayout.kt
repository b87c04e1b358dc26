/*
 * Polls the health flag in LibraryModule with the same capped, doubling backoff as the video-time
 * retry. Once the flag reads healthy, it forces this view's layout direction to left-to-right on
 * the main dispatcher. If no check succeeds, it only logs a warning.
 */
package com.valnolio.inthegametv

import android.view.View
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits with exponential backoff until the main thread is healthy, then resets the layout direction to LTR.
internal suspend fun ITGOverlayView.retryUntilMainThreadHealthyResetLayout(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long
) {
    var currentDelay = initialDelayMs
    for (attempt in 0 until maxAttempts) {
        val isHealthy: Boolean = LibraryModule.isMainThreadHealthy
        if (!isHealthy) {
            // The last attempt skips the sleep, because no further check follows it.
            if (attempt < maxAttempts - 1) {
                delay(currentDelay)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                // The delay grows as 50, 100, 200 until the cap is reached, for example with a 50
                // ms start.
                currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
            }
            continue
        }
        // Android views must be changed on the UI thread, so layoutDirection is set inside
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            Logger.v("UIHealthCheck", "Execute after $attempt attemps")
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        return
    }

    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
