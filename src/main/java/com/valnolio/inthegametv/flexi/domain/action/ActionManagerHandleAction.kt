/*
 * Runs one Flexi action in a coroutine started on the caller's scope. It first waits for the
 * action's optional delay, then records analytics, then offers the action to a fixed sequence of
 * ActionManager handlers. The first handler that reports true stops the sequence, so their order
 * decides precedence. The main video's animation-out time is worked out up front and passed only
 * to the close handler.
 */
package com.valnolio.inthegametv.flexi.domain.action

import com.google.gson.JsonObject
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlin.math.roundToLong

/**
 * Cancelling the receiver scope also cancels a pending delay and the handlers; actionManager.run
 * lets the handlers be called without qualification.
 */
private fun CoroutineScope.handleActionAsync(
    actionManager: ActionManager,
    flexiPresentation: FlexiMainComponent.FlexiPresentation,
    processedAction: FlexiAction,
    index: Int?,
    data: JsonObject?
): Boolean =
    actionManager.run {
        async {
            val mainVideo = flexiPresentation.flexi.flexiModel.mainVideo
            val outTimeSec: Double? = mainVideo?.animations?.animationOutTime
            // Converts seconds to rounded milliseconds, so 0.35 s becomes 350 ms; a missing video,
            // animations block or out time gives 0.
            val outTimeMs = ((outTimeSec ?: 0.0) * 1000).roundToLong()

            val parsedDelay = DurationUtils.parseDuration(processedAction.delay)
            // An absent or unparseable delay counts as zero, and a parsed 1.5 becomes 1500 ms;
            // zero or negative values skip the wait.
            val delayMs = (parsedDelay ?: 0.0) * 1000
            if (delayMs > 0.0) {
                delay(delayMs.roundToLong())
            }
            // Sent after the delay and before any handler, so analytics are recorded even when no
            // handler takes the action.
            executeAnalytics(processedAction, index, flexiPresentation)
            // The first handler that takes the action ends the chain
            if (processCloseActionIfAny(processedAction, outTimeMs)) return@async true
            if (processPlayActionIfAny(processedAction)) return@async true
            if (processPauseActionIfAny(processedAction)) return@async true
            if (processAnimationIfAny(processedAction)) return@async true
            if (processFlexiIfAny(processedAction)) return@async true
            if (processJumpToIfAny(processedAction)) return@async true
            if (processShowActionIfAny(processedAction, index, data)) return@async true
            if (processHideActionIfAny(processedAction)) return@async true
            if (processCustomMessageIfAny(processedAction)) return@async true
            if (processCustomUrlIfAny(processedAction)) return@async true
            if (processTriggerExecuteIfAny(processedAction, flexiPresentation)) return@async true
            if (processTriggerCancelIfAny(processedAction)) return@async true
            if (processIterateNextStepIfAny(processedAction)) return@async true
            if (processIterateExecuteIfAny(processedAction, flexiPresentation)) return@async true
            if (processStorageActionIfAny(processedAction)) return@async true
            if (processRequestExecuteIfAny(processedAction, flexiPresentation)) return@async true
            // Reached only when every handler declined.
            return@async false
        }.start()
    }
