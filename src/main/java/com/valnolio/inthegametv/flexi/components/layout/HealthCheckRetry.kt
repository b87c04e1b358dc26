/*
 * Polls LibraryModule.isMainThreadHealthy up to maxAttempts times, waiting between failed checks
 * with a doubling delay capped at maxDelayMs. On the first healthy check it switches to the main
 * dispatcher, waits for the component to be ready and passes the model with the component's GIF
 * player, presentation and controller to proceed.
 */
package com.valnolio.inthegametv.flexi.components.layout

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
     * Waits for the main thread to become healthy, then proceeds with the updated model on the main dispatcher.
     * Tries up to maxAttempts times with exponential backoff.
     */
internal class HealthCheckRetry(
    private val initialDelayMs: Long,
    private val maxAttempts: Int,
    private val maxDelayMs: Long,
    private val component: FlexiListComponent,
    private val updatedModel: FlexiElement
) {

    suspend fun run() {
        var delayMs = initialDelayMs
        for(attempt in 0 until maxAttempts) {
            if(LibraryModule.isMainThreadHealthy()) {
                withContext(Dispatchers.Main) {

                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                    val isTablet = component.waitOnReady()
                    val gifPlayer = component.gifPlayer
                    val presentation = component.flexiPresentation!!
                    val controller = component.flexiController!!

                    component.proceed(updatedModel, isTablet, gifPlayer, presentation, controller)
                }
                return

            }else if (attempt < (maxAttempts - 1)) {
                // Waits only between attempts, never after the last; e.g. initialDelayMs 100,
                // maxDelayMs 300, maxAttempts 4 waits 100, 200, 300 ms.
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")

                // Exponential backoff
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
        }

        // Reached only when every check failed, including maxAttempts of zero; proceed is then
        // never called.
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }
}
