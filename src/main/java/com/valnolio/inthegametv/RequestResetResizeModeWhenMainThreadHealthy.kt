package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class RequestResetResizeModeWhenMainThreadHealthy(
    private val view: ITGOverlayView,
    private val initialDelayMs: Long,
    private val maxAttempts: Int,
    private val maxDelayMs: Long
) {
    /**
     * Periodically checks whether the Main thread is healthy,
     * and as soon as it is, asks the listener to reset the resize mode,
     * with exponential back‑off up to a maximum number of attempts.
     */
    suspend fun requestResetResizeModeWhenMainThreadHealthy(): Unit? {
        var attempt = 0
        var delayMs = initialDelayMs

        while (attempt < maxAttempts) {
            if (LibraryModule.isMainThreadHealthy) {
                // Returns null both when no listener is set and when the thread stays unhealthy,
                // so callers cannot tell these cases apart.
                return withContext(Dispatchers.Main) {
                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                    view.listener?.overlayRequestedResetResizeMode()
                }
            }

            // No wait after the last failed attempt
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                // With maxAttempts 3 there are two waits, initialDelayMs and then double it
                // (capped), and no wait after the third check.
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
            attempt++
        }
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        return null
    }
}
