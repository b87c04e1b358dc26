/*
 * Turns a clock schedule item into a list of Flexi creatives ready for display. execute chooses
 * one of two paths. If the item already carries creatives, processCreatives keeps only those
 * DeviceCompatibilityChecker rates Suitable for the current viewport and wraps each one that
 * parses into a Flexi. Otherwise it logs a "Creative API Call" event, and resolveCreatives
 * requests FLEXI activities from FindActivities using the item's url, the viewport size and the
 * orientation. Both helpers switch to LibraryModule.mainITGDispatcher even though the use case is
 * built on Dispatchers.IO, and the position estimators are used only inside logging-context
 * lambdas.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.Creative
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.useCase.activity.FindActivities
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.live.DeviceCompatibilityChecker
import com.valnolio.inthegametv.network.live.Suitability
import com.valnolio.inthegametv.utils.FlexiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The only collaborator is FindActivities, which is called just on the fetch path.
 */
class ResolveCreatives(
    private val findActivities: FindActivities,
) : UseCase<ResolveCreatives.Param, ResolveCreatives.Out>(Dispatchers.IO) {

    /**
     * The viewport, orientation and position values are passed as functions, so they are read when
     * a helper runs rather than when the Param is built.
     */
    data class Param(
        val clock: ActualScheduleItem,
        val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
        val orientation: () -> String,
        val estimateCurrentVideoPosition : suspend () -> Long,
        val estimateCurrentRelativePosition: suspend () -> Long
    )

    data class Out(val creatives: List<Flexi>)

    /**
     * The result is always wrapped in Out, and both branches yield a non-null list.
     */
    override suspend fun execute(parameters: Param): Out {
        val clockTime = parameters.clock
        val calcITGViewPortSpecs = parameters.calcITGViewPortSpecs
        val findActivityOrientation = parameters.orientation
        val estimateCurrentVideoPosition = parameters.estimateCurrentVideoPosition
        val estimateCurrentRelativePosition = parameters.estimateCurrentRelativePosition
        /**
         * A null list and an empty list both take the fetch path. For example, creatives = []
         * leads to a network request, not to an empty result.
         */
        val creatives = if (clockTime.creatives != null && clockTime.creatives.isNotEmpty()) {
            processCreatives(
                clockTime.creatives,
                InteractionMetadata.buildClockMetadata(clockTime),
                clockTime,
                calcITGViewPortSpecs,
                estimateCurrentVideoPosition,
                estimateCurrentRelativePosition
            )
        } else {
            // This is logged only on the fetch branch, keyed by the item's actualStart. The
            // context is passed as a lambda rather than built eagerly.
            ITGLogger.sendLogEvent(
                "Creative API Call",
                mapOf("clockTime" to clockTime.actualStart),
                {
                    ITGLogger.ITGContextInternal(
                        interactionMetadata = InteractionMetadata.buildClockMetadata(clockTime),
                        estimatePlayerPosition = estimateCurrentVideoPosition,
                        estimateRelativePosition = estimateCurrentRelativePosition
                    )
                }
            )
            resolveCreatives(
                clockTime,
                calcITGViewPortSpecs,
                findActivityOrientation,
                estimateCurrentVideoPosition,
                estimateCurrentRelativePosition
            )
        }
        return Out(creatives)
    }

    /**
     * This fetches creatives remotely when the schedule item has none embedded.
     */
    private suspend fun resolveCreatives(
        actualClock: ActualScheduleItem,
        calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
        findActivityOrientation: () -> String,
        estimateCurrentVideoPosition : suspend () -> Long,
        estimateCurrentRelativePosition: suspend () -> Long
    ): List<Flexi> = withContext(LibraryModule.mainITGDispatcher) {
        // The viewport is measured after switching dispatchers, and its w and h become the overlay
        // width and height sent with the request.
        val itgViewPortSpecs = calcITGViewPortSpecs()
        val req = FindActivities.Param(
            creativesUrl = actualClock.url,
            activityType = ActivityType.FLEXI,
            overlayWidth = itgViewPortSpecs.w,
            overlayHeight = itgViewPortSpecs.h,
            orientation = findActivityOrientation(),
            {
                ITGLogger.ITGContextInternal(
                    interactionMetadata = InteractionMetadata.buildClockMetadata(actualClock),
                    estimatePlayerPosition = { estimateCurrentVideoPosition() },
                    estimateRelativePosition = { estimateCurrentRelativePosition() }
                )
            }
        )
        // A null response or a null creatives field both give an empty list, so this method never
        // returns null.
        val creatives = findActivities(req)?.creatives
        creatives ?: listOf()
    }

    /**
     * This filters and converts creatives that were embedded in the schedule item, with no network
     * call.
     */
    private suspend fun processCreatives(
        creatives: List<Creative>,
        interactionMetadata: InteractionMetadata,
        clock: ActualScheduleItem,
        calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
        estimateCurrentVideoPosition: suspend () -> Long,
        estimateCurrentRelativePosition: suspend () -> Long
    ): List<Flexi> = withContext(LibraryModule.mainITGDispatcher) {
        // The viewport is measured once and shared by every suitability check below.
        val itgViewPortSpecs = calcITGViewPortSpecs()
        // Filter out to remove non suitable activities
        val filteredCreatives = creatives.filter { activity ->
            DeviceCompatibilityChecker.isDeviceSuitable(
                itgViewPortSpecs,
                activity.compatibilitySpecs,
                {
                    // Each creative gets its own context carrying its id, name and subType, so
                    // anything logged during the check can identify it.
                    ITGLogger.ITGContextInternal(
                        activity.id,
                        activity.name,
                        interactionMetadata,
                        activity.subType,
                        estimateCurrentVideoPosition,
                        estimateCurrentRelativePosition
                    )
                }
            ) is Suitability.Suitable
        }

        // Parse flexies
        val mapped = filteredCreatives.mapNotNull { creative ->
            FlexiUtils.parseFlexi(creative.creative, null, {
                // A null parse result drops the creative through mapNotNull. Creatives that
                // survive keep their compatibility spec, id, name, subType and campaignId.
                ITGLogger.ITGContextInternal(
                    moduleId = creative.id,
                    moduleName = creative.name,
                    interactionMetadata = interactionMetadata,
                    estimatePlayerPosition = estimateCurrentVideoPosition,
                    estimateRelativePosition = estimateCurrentRelativePosition
                )
            })?.let { flexi ->
                Flexi(
                    flexiModel = flexi,
                    compatibilitySpec = creative.compatibilitySpecs,
                    id = creative.id,
                    name = creative.name,
                    type = creative.subType,
                    campaignId = creative.campaignId
                )
            }
        }
        // The order follows the input list. For example, three creatives where one is unsuitable
        // and one fails to parse yield a single Flexi.
        mapped
    }
}
