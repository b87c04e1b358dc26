/*
 * Closes a Flexi on a FlexiController and decides whether the renderer moves on. Two coroutines
 * are launched in the lifecycle scope: one waits for a healthy main thread and then calls proceed
 * on the renderer, and the other sends completion analytics. The rest runs in order right away:
 * prep state goes to STANDBY, the resize is undone, sound is restored, notifyFlexiClosed is called
 * and the no-Flexi memory state is shown. A user close, or having no queued next Flexi with both a
 * display job and a temp presentation, is what allows the renderer advance and the resize undo.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

/**
 * Closes a Flexi
 */
internal suspend fun FlexiController.closeFlexiMain(
    lifecycleScope: CoroutineScope,
    userInitiated: Boolean,
    flexiPresentation: FlexiMainComponent.FlexiPresentation
) {

    // Proceed the renderer once the main thread is healthy, unless the next flexi is already waiting
    lifecycleScope.async {
        // This condition matches the resize-undo check below, so the renderer is not advanced
        // while a following Flexi is already waiting.
        if (userInitiated || flexiPresentation.flexi.nextFlexis.isNullOrEmpty() ||
            displayFlexiJob == null || tempFlexiPresentation == null
        ) {
            // The polling runs on IO so that the delays do not hold the main thread it is
            // checking.
            withContext(Dispatchers.IO) {
                val maxAttempts = 30
                val maxDelayMs = 5000L
                var delayMs = 100L
                for (attempt in 0 until maxAttempts) {
                    if (LibraryModule.isMainThreadHealthy()) {
                        return@withContext withContext(Dispatchers.Main) {
                            Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                            flexiRenderer().proceed(null)
                        }
                    }
                    // Back off exponentially, capped at maxDelayMs
                    if (attempt < maxAttempts - 1) {
                        delay(delayMs)
                        Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                        // The wait doubles from 100 ms as 100, 200, 400, 800, 1600 and 3200, then
                        // stays at 5000. The last attempt has no delay, so 29 delays add up to
                        // about 121.3 s.
                        delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
                    }
                }
                Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
                // If all attempts find the thread unhealthy, the result is null and proceed is
                // never called.
                null
            }
        }
    }

    // Send analytics
    lifecycleScope.async {
        // Completion analytics are sent only when the Flexi closed on its own.
        if (!userInitiated) sendCompleteAnalytics(flexiPresentation)
    }

    // Reset button configuration
    flexiPrepState = FlexiController.FlexiPrepState.STANDBY

    // Undo the screen resize unless the next flexi is already waiting
    if (userInitiated || flexiPresentation.flexi.nextFlexis.isNullOrEmpty() ||
        displayFlexiJob == null || tempFlexiPresentation == null
    ) {
        // The out-animation time is multiplied by 1000 and rounded, so 0.35 becomes 350.
        onUndoResize(
            (flexiPresentation.flexi.flexiModel.mainVideo?.invalidateModel()?.animations?.animationOutTime ?: FlexiItemAnimations.DEFAULT.animationOutTime!!)
                .times(1000).roundToLong()
        )
    }

    // Handle volume restoration
    if (flexiPresentation.flexi.flexiModel.mainVideo?.soundAsFloat != null)
        // Sound is restored only when the main video set a sound value.
        onSoundUndoChange()

    // Notify external systems
    notifyFlexiClosed(flexiPresentation)

    displayNoFlexiMemoryState()
}
