/*
 * Polls LibraryModule.isMainThreadHealthy from an IO coroutine with growing delays, and when it
 * reads true, tells the view's listener on the main dispatcher that FLEXI content was presented.
 * After 15 failed checks it only logs a warning.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class FlexiDidPresentContentAction(private val view: ITGOverlayView) {

    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            var delayMs = 100L
            val maxDelayMs = 5000L
            val maxAttempts = 15
            // Wait with exponential backoff until the main thread is healthy, then notify on it
            repeat(maxAttempts) { attempt ->
                if (LibraryModule.isMainThreadHealthy) {
                    withContext(Dispatchers.Main) {
                        Logger.v("UIHealthCheck","Execute after $attempt attemps")
                        view.listener?.overlayDidPresentContent(ITGContent.FLEXI)
                    }
                    // Leaves the whole IO block, so the final warning is skipped.
                    return@withContext
                } else {
                    // The last check gets no wait. The waits are 100, 200, 400, 800, 1600 and 3200
                    // ms, then eight capped at 5000 ms, about 46.3 s in all.
                    if (attempt < maxAttempts - 1) {
                        delay(delayMs)
                        Logger.w("UIHealthCheck","Delay before attempt $attempt")
                        delayMs = minOf(delayMs * 2, maxDelayMs)
                    }
                }
            }
            Logger.w("UIHealthCheck","Main thread unhealthy after $maxAttempts attempts")
        }
    }
}
