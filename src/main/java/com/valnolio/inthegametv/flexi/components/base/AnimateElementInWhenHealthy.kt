/*
 * Polls LibraryModule for a healthy main thread, then on Dispatchers.Main makes the component
 * visible and runs animateElementInInternal. Between checks it sleeps with doubling backoff capped
 * at maxDelayMs, and after maxAttempts failed checks it logs and returns null.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.view.View
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.ranges.coerceAtMost

suspend fun <T : com.valnolio.inthegametv.flexi.models.base.ComponentData> FlexiBaseComponent<T>.animateElementInWhenHealthy(
    @Suppress("SameParameterValue") initialDelayMs: Long = 100L,
    @Suppress("SameParameterValue") maxAttempts: Int = 5,
    @Suppress("SameParameterValue") maxDelayMs: Long = 2000L,
    @Suppress("SameParameterValue") forceShowing: Boolean = false
): Unit? {
    var delayMs = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            // Returning here exits the whole function with Unit, so null marks only the give-up
            // path.
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                // An already visible component is skipped unless forceShowing is set.
                if (this@animateElementInWhenHealthy.visibility == View.VISIBLE && !forceShowing) {
                    // already shown, nothing to animate
                } else {
                    this@animateElementInWhenHealthy.visibility = View.VISIBLE
                    this@animateElementInWhenHealthy.animateElementInInternal()
                }
            }
        }
        // No sleep follows the last check, so the defaults wait 100, 200, 400 and 800 ms: four
        // waits across five checks.
        if (attempt < maxAttempts - 1) {
            delay(delayMs)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
        }
    }
    // Main thread never became healthy, so the component is not animated in
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
