/*
 * Polls the main-thread health check with capped exponential backoff and, once it passes, reads
 * the root view's height on the main thread; it returns null if the check never passes within the
 * allowed attempts.
 */
package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun awaitHealthyHeight(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    rootView: View,
): Int? {
    var delay = initialDelayMs
    // With maxAttempts of zero or less the loop never runs, so null is returned at once without
    // any health check.
    for (attempt in 0 until maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                rootView.height
            }
        } else {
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
