package com.valnolio.inthegametv

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the clock controller of an ITGOverlayView, wiring its callbacks to the overlay. */
internal class ClockControllerFactory(private val overlayView: ITGOverlayView) : () -> ITGClockController {
    override fun invoke(): ITGClockController = ITGClockController(
        context = ClockControllerOne(overlayView),
        lifecycleScope = overlayView.lifecycleScope,
        isChannelInitializedDelegate = ClockControllerTwo(overlayView),
        overlayRequestedVideoDuration = {
            withContext(Dispatchers.IO) {
                // Poll the main thread health with exponential backoff before asking the listener
                val maxAttempts = 15
                
                // Backoff doubles per failed check and caps at 5000 ms: 100, 200, 400, 800, 1600,
                // 3200, then 5000 eight times, so up to 46.3 s of waiting.
                var delay = 100L // Start with 100ms delay
                val maxDelay = 5000L
                var i=0
                while (i<maxAttempts) {
                    if(LibraryModule.isMainThreadHealthy) {
                        // The listener is called on Main. A missing listener gives a duration of
                        // 0L.
                        return@withContext withContext(Dispatchers.Main) {
                            Logger.v("UIHealthCheck", "Execute after $i attemps")
                            overlayView.listener?.overlayRequestedVideoDuration() ?: 0L
                        }
                    }

                    // No sleep follows the 15th check, so failure returns right away.
                    if (i < maxAttempts - 1) {
                        kotlinx.coroutines.delay(delay)
                        Logger.w("UIHealthCheck", "Delay before attempt $i")
                        delay = (delay * 2).coerceAtMost(maxDelay)
                    }
                    i++
                }
                
                // Fallback: log warning and return null
                Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
                // This null becomes 0L below, so callers get 0L both when the main thread stayed
                // unhealthy and when no listener is set.
                null
            } ?: 0L // Return 0L if the main thread never became healthy
        },
        displayInteractionDelegate = { params, options ->
            overlayView.interactionController.displayInteraction(params, options)
        },
        variableManager = { overlayView.flexiController.variableManager },
        cancelPlayerFlexiPrep = { schedulingType -> overlayView.flexiController.cancelFlexiPrep(schedulingType) },
        calcITGViewPortSpecs = { overlayView.calcITGViewPortSpecs() }
    )

}

/** Hands the clock controller the overlay's context. */
internal class ClockControllerOne(private val overlayView: ITGOverlayView) : () -> Context {
    override fun invoke(): Context = overlayView.context
}

/** Tells the clock controller whether the overlay's channel is initialized. */
internal class ClockControllerTwo(private val overlayView: ITGOverlayView) : () -> Boolean {
    override fun invoke(): Boolean = overlayView.isChannelInitialized
}
