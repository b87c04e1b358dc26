package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Waits for LibraryModule.isMainThreadHealthy with the same doubling backoff, then passes event to
 * the listener's itgWillPresentAd on the main dispatcher. If the check never reads true, the
 * listener gets nothing.
 */
internal class FlexiWillPresentAdAction(private val view: ITGOverlayView) {

    suspend operator fun invoke(event: ITGOverlayView.ITGAdEvent) {
        withContext(Dispatchers.IO) {
            var delayMs = 100L
            val maxDelayMs = 5000L
            val maxAttempts = 15
            // Wait with exponential backoff until the main thread is healthy, then notify on it
            repeat(maxAttempts) { attempt ->
                if (LibraryModule.isMainThreadHealthy) {
                    // The listener is called only from the main dispatcher, even though the
                    // polling runs on IO.
                    withContext(Dispatchers.Main) {
                        Logger.v("UIHealthCheck","Execute after $attempt attemps")
                        view.listener?.itgWillPresentAd(event)
                    }
                    return@withContext
                } else {
                    if (attempt < maxAttempts - 1) {
                        delay(delayMs)
                        Logger.w("UIHealthCheck","Delay before attempt $attempt")
                        // Doubling stops at maxDelayMs: 3200 becomes 5000, not 6400.
                        delayMs = minOf(delayMs * 2, maxDelayMs)
                    }
                }
            }
            Logger.w("UIHealthCheck","Main thread unhealthy after $maxAttempts attempts")
        }
    }
}
