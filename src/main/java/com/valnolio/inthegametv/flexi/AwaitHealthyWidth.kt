/*
 * Polls the main-thread health check with capped exponential backoff and, once it passes, reads
 * the root view's width on the main thread; null means the check failed on every attempt.
 */
package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun awaitHealthyWidth(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    rootView: View,
): Int? {
    var delay = initialDelayMs
    for (attempt in 0 until maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                rootView.width
            }
        } else {
            // No wait follows the final failed attempt, so the function goes straight to logging
            // and returning null.
            if (attempt < maxAttempts - 1) {
                kotlinx.coroutines.delay(delay)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                delay = (delay * 2).coerceAtMost(maxDelayMs)
            }
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
