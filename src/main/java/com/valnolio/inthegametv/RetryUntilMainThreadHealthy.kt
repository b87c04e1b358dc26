/*
 * Polls the health flag in LibraryModule up to maxAttempts times. It sleeps between failed checks,
 * and on the first healthy reading it switches to the main dispatcher to ask the overlay's
 * listener for the video time.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits with exponential backoff until the main thread is healthy, then asks the listener for the video time.
internal suspend fun ITGOverlayView.retryUntilMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long
) {
    var currentDelay = initialDelayMs
    for (attempt in 0 until maxAttempts) {
        val isHealthy: Boolean = LibraryModule.isMainThreadHealthy
        if (!isHealthy) {
            // The final failed check does not sleep, so maxAttempts checks cost at most
            // maxAttempts - 1 delays.
            if (attempt < maxAttempts - 1) {
                delay(currentDelay)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                // The delay doubles up to maxDelayMs: starting at 100 with a cap of 300, the
                // sleeps are 100, 200, 300.
                currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
            }
            continue
        }
        withContext(Dispatchers.Main) {
            Logger.v("UIHealthCheck", "Execute after $attempt attemps")
            listener?.itgRequestedVideoTime()
        }
        return
    }

    // This is reached only when every check failed, or at once when maxAttempts is zero or less.
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
