/*
 * Waits with exponential backoff until the library reports the main thread healthy. It then
 * switches to the main dispatcher, looks up the view with the given tag in the Flexi renderer and
 * applies the named animation to it. After maxAttempts failed checks it only logs a warning.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun FlexiController.animateElementWithHealthCheck(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    tag: String,
    animation: String,
    value: String,
    duration: Long,
){
    var attempt = 0
    var delayMs = initialDelayMs

    // With initialDelayMs 100 and maxDelayMs 500 the waits run 100, 200, 400, 500, 500; the final
    // attempt skips its wait since no check follows.
    while (attempt < maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                val view = flexiRenderer().findChildWithTagRecursive( tag = tag)
                if(view is FlexiBaseComponent<*>) {
                    // A missing view or one that is not a component is skipped quietly; a
                    // component with no model or no rect throws NullPointerException.
                    val rect = view.model?.rect!!
                    AnimationUtils.applyAnimation(animation, view, rect, value, duration)
                }
            }
            return
        }

        // Back off exponentially, capped at maxDelayMs, before the next health check
        if (attempt < maxAttempts - 1) {
            delay(delayMs)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
        }

        attempt++
    }

    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")

    return
}
