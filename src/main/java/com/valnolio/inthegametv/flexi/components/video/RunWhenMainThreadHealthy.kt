/*
 * Polls main-thread health and, once it is healthy, updates the component's sprite sizes from the
 * view on the main dispatcher. Failed checks are followed by waits that double from initialDelayMs
 * and are capped at maxDelayMs.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.view.View

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Updates sprite sizes on the main dispatcher once the main thread is healthy, retrying with exponential backoff. */
suspend fun runWhenMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    component: FlexiVideoComponent,
    view: View
) {
    var delay = initialDelayMs
    // A maxAttempts of zero or less makes no checks and goes straight to the warning.
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            // This non-local return ends the function after the first healthy check.
            return withContext(Dispatchers.Main) {
                updateSpriteSizes(
                    attempt = attempt,
                    component = component,
                    view = view
                )
            }
        }
        if (attempt < maxAttempts - 1) {
            delay(delay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delay = (delay * 2).coerceAtMost(maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
