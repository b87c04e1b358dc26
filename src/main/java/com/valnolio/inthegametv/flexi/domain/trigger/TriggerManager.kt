/*
 * Schedules triggers on a presentation's action scope: each trigger's delay is resolved through
 * processVariable, awaited, and then every action is passed to handleAction concurrently. Jobs of
 * triggers with a non-empty id are stored so that cancelTrigger can stop them by id.
 */
package com.valnolio.inthegametv.flexi.domain.trigger

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiTrigger
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

class TriggerManager(
    private val processVariable: suspend (String, FlexiMainComponent.FlexiPresentation) -> String,
    private val handleAction: suspend (FlexiAction, FlexiMainComponent.FlexiPresentation) -> Unit
) {
    /**
     * Keyed by trigger id. A later trigger with the same id replaces the entry without cancelling
     * the earlier job.
     */
    private val activeTriggers = mutableMapOf<String, Job>()

    fun executeTrigger(flexiTrigger: FlexiTrigger, flexiPresentation: FlexiMainComponent.FlexiPresentation) {
        // Waits for the trigger's delay, then runs all of its actions concurrently
        val job = flexiPresentation.actionScope?.launch {
            val delayValue = processVariable(flexiTrigger.delay, flexiPresentation)
            // A delay that was set but resolves to empty skips the whole trigger. An unset delay
            // runs the actions at once.
            if (delayValue.isEmpty() && flexiTrigger.delay.isNotEmpty()) {
                return@launch
            }

            // An unparsable delay counts as zero. For example, a parsed value of 1.5 gives 1500
            // ms.
            val duration = DurationUtils.parseDuration(delayValue) ?: 0.0
            val delayMillis = duration * 1000

            if (delayMillis > 0.0) {
                delay(delayMillis.roundToLong())
            }

            // This launch goes on actionScope rather than as a child of the outer job. Cancelling
            // after the delay therefore does not stop actions that have started.
            flexiPresentation.actionScope?.launch {
                flexiTrigger.actions.map { action ->
                    async { handleAction(action, flexiPresentation) }.start()
                }
            }
        }

        // The job is null when actionScope is null, so nothing is launched or tracked.
        if (!flexiTrigger.id.isNullOrEmpty() && job != null) {
            activeTriggers[flexiTrigger.id] = job
        }
    }

    fun cancelTrigger(id: String) {
        // An unknown id does nothing.
        activeTriggers[id]?.cancel()
        activeTriggers.remove(id)
    }
}
