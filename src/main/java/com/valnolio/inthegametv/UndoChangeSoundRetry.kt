/*
 * Retries the sound-level reset: each pass reads LibraryModule.isMainThreadHealthy, and only when
 * it is true does it switch to Main, pass null to the listener and stop.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits with exponential backoff until the main thread is healthy, then resets the sound level on Main.
internal suspend fun ITGOverlayView.undoChangeSoundRetry(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long
) {
    var attempts = 0
    var currentRetryDelayMs = initialDelayMs
    while (attempts < maxAttempts) {
        if (!LibraryModule.isMainThreadHealthy) {
            // The last failed check skips the wait; for example, with initial 100, max 300 and
            // three attempts, it waits 100 then 200, and the third check fails with no delay.
            if (attempts < maxAttempts - 1) {
                delay(currentRetryDelayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempts")
                currentRetryDelayMs = (currentRetryDelayMs * 2).coerceAtMost(maxDelayMs)
            }
            attempts++
        } else {
            withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempts attemps")
                listener?.itgRequestedVideoSoundLevel(null)
            }
            break
        }
    }
    // Also true when maxAttempts is zero or less, since the loop never runs.
    if (attempts >= maxAttempts) {
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }
}
