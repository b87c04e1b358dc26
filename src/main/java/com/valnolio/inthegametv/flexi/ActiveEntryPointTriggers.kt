package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiTrigger
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * Executes a given list of triggers for an active entry point and finalizes required UI or analytics work,
 * waiting until all of it has completed.
 *
 * @param scope The coroutine scope in which the operation will be executed.
 * @param triggers The list of triggers to be executed.
 * @param presentation The current flexi presentation context.
 */
internal suspend fun FlexiController.activeEntryPointTriggers(
    scope: CoroutineScope,
    triggers: List<FlexiTrigger>,
    presentation: FlexiMainComponent.FlexiPresentation
) {
    val deferredJobs = mutableListOf<Deferred<*>>()

    // Each trigger starts at once in its own job, so triggers run with no guaranteed order.
    triggers.forEach {
        val job = scope.async {
            triggerManager.executeTrigger(it, presentation)
        }
        deferredJobs.add(job)
    }

    val fireAnalyticsJob = scope.async { fireAnalytics(presentation) }
    deferredJobs.add(fireAnalyticsJob)

    val sendAnalyticsJob = scope.async {
        sendAnalytics(presentation, interactionMetadata)
    }
    deferredJobs.add(sendAnalyticsJob)

    val flexiShown = scope.async {
        notifyFlexiShown()
    }
    deferredJobs.add(flexiShown)

    val scheduleClosing = scope.async {
        scheduleClosing(presentation)
    }
    deferredJobs.add(scheduleClosing)

    // Returns only after every job has finished, and throws on the first one that fails.
    deferredJobs.awaitAll()
}

private suspend fun FlexiController.scheduleClosing(
    presentation: FlexiMainComponent.FlexiPresentation,
) {
    // A missing general section or duration is passed on as an empty string.
    val duration = presentation.flexi.flexiModel.general?.duration ?: ""
    val resolved = variableManager.execute(duration, presentation)
    // Duration is in seconds, 15 seconds when it cannot be parsed
    val closingDelayMs = DurationUtils.parseDuration(resolved, 15.0)!!.roundToLong() * 1000L
    Logger.d(javaClass.simpleName, "scheduleClosing closingDelay=$closingDelayMs")

    postDelayed(
        {
            Logger.d(javaClass.simpleName, "scheduleClosing closeByTimer=${presentation.closeByTimer}")
            // The flag is read when the delay ends, so clearing it before then prevents the
            // timeout close.
            if (presentation.closeByTimer) {
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    closeFlexi(flexiPresentation = presentation, closeReason = "timeout")
                }
            }
        },
        closingDelayMs
    )
}
