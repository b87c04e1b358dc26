/*
 * Polls main-thread health and, once it is healthy, applies the component's current bitmap to the
 * view on the main dispatcher. After each failed check it waits, doubling the wait up to
 * maxDelayMs, and it gives up with a warning after maxAttempts checks.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.view.View

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Applies the current bitmap on the main dispatcher once the main thread is healthy, retrying with exponential backoff. */
suspend fun runApplyBitmapWhenMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    component: FlexiVideoComponent,
    view: View
) {
    var delay = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            // Because repeat is inline, this return leaves the whole function, so no later attempt
            // runs.
            return withContext(Dispatchers.Main) {
                applyCurrentBitmap(
                    attempt = attempt,
                    component = component,
                    view = view
                )
            }
        }
        // There is no wait after the last check; with 100 start, 500 cap and 5 attempts, the waits
        // are 100, 200, 400 and 500.
        if (attempt < maxAttempts - 1) {
            delay(delay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delay = (delay * 2).coerceAtMost(maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
