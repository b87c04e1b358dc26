/*
 * Checks LibraryModule.isMainThreadHealthy up to maxAttempts times and stops at the first healthy
 * check. It then switches to the main dispatcher, collects the components tagged tagInlined and
 * launches animateElements on the presentation's action scope. It returns that Job, or null if
 * every check fails or there is no presentation or action scope.
 */
package com.valnolio.inthegametv.flexi

import android.view.View
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the element once the main thread is healthy, retrying with a doubling delay capped at [maxDelayMs]
 */
suspend fun FlexiController.showElementHealthyCheck(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    tagInlined: String,
    indexInlined: Int?,
    dataInlined: JsonObject
): Job? {
    var currentDelay = initialDelayMs
    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                val views = mutableListOf<FlexiBaseComponent<*>>()
                // findChildrenWithTagRecursive fills views through pathComponents, and its result
                // is kept only if it is a FlexiBaseComponent.
                val activity = flexiRenderer().findChildrenWithTagRecursive(tag = tagInlined, pathComponents = views) as? FlexiBaseComponent<*>
                return@withContext flexiPresentation?.actionScope?.launch(LibraryModule.mainITGDispatcher) {
                    animateElements(views, activity, indexInlined, dataInlined)
                }
            }
        }

        // For example, with an initial delay of 100, a maxDelayMs of 300 and 4 attempts, the waits
        // are 100, 200 and 300, and no wait follows the last check.
        if (attempt < maxAttempts - 1) {
            delay(currentDelay)
            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
            currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
