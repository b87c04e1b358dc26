/*
 * Asks the view's listener to seek to a corrected timestamp while keeping the current play or
 * pause state. It first waits on the IO dispatcher until LibraryModule reports a healthy main
 * thread, with doubling, capped delays. The request is then sent on the main dispatcher.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ITGOverlayView.executeSeekBlock(targetTimestamp: Long) {
    val correctedTimestamp = UseCaseModule.adjustTimestamp(
        AdjustTimestamp.Param(effectiveTime = targetTimestamp)
    )
    // The state is read before any waiting, so a pause or play during the retries is not reflected
    // in the request.
    val desiredState = if (clockController.isVideoPaused) {
        ITGOverlayView.ITGPlayerState.PAUSE
    } else {
        ITGOverlayView.ITGPlayerState.PLAY
    }

    withContext(Dispatchers.IO) {
        val maxAttempts = 15
        val initialDelayMs = 100L
        val maxDelayMs = 5000L

        var currentDelayMs = initialDelayMs

        // Retry with a doubling, capped delay until the main thread reports healthy
        for (attempt in 0 until maxAttempts) {
            // The retry schedule matches the configuration health check: up to 15 checks and about
            // 46.3 seconds of waiting in all.
            if (LibraryModule.isMainThreadHealthy) {
                withContext(Dispatchers.Main) {
                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")

                    listener?.itgRequestedVideoStateChange(
                        desiredState,
                        correctedTimestamp
                    )
                }
                return@withContext
            } else {
                if (attempt < maxAttempts - 1) {
                    delay(currentDelayMs)
                    Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                    currentDelayMs = minOf(currentDelayMs * 2, maxDelayMs)
                }
            }
        }
        // The seek request is dropped if no check succeeded.
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }
}
