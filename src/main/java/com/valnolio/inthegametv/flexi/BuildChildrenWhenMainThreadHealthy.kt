/*
 * Builds a presentation's child items only once LibraryModule reports the main thread healthy,
 * retrying up to maxAttempts times with doubling waits capped at maxDelayMs; the build runs on
 * Dispatchers.Main.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun buildChildrenWhenMainThreadHealthy(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    model: FlexiMainComponent.FlexiPresentation,
    renderer: FlexiRenderer,
    unit: FlexiRenderer.PresentableFlexiUnit,
    mainVideo: FlexiElement?
) {
    var delay = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            withContext(Dispatchers.Main) {
                buildChildrenItems(
                    it = attempt,
                    model = model,
                    renderer = renderer,
                    unit = unit,
                    mainVideo = mainVideo
                )
            }
            // Returns from the whole function, so no more attempts run and the final warning is
            // skipped.
            return
        }
        // The last attempt does not wait. For example, a 100 ms start, a 500 ms cap and 5 attempts
        // give waits of 100, 200, 400 and 500 ms.
        if (attempt < maxAttempts - 1) {
            delay(delay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            delay = minOf(delay * 2, maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
