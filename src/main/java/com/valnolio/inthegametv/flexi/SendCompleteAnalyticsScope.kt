/*
 * Sends the flexi's "complete" analytics event and GET requests to all of the presentation's
 * complete links as two concurrent async jobs on the given scope, then suspends until both jobs
 * finish. The analytics event carries the flexi's id, name, type, current interaction metadata and
 * estimated relative and video positions.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Sends the "complete" analytics event and calls the complete links in parallel
 */
suspend fun FlexiController.sendCompleteAnalyticsScope(scope: CoroutineScope, flexiPresentation: FlexiMainComponent.FlexiPresentation) = listOf(
    scope.async {
        // The positions are estimated when this job runs, not when the function is called, and
        // awaitAll rethrows if this job fails.
        sendAnalyticsEvent(
            AnalyticsInfo(
                AnalyticsModule.FLEXI,
                flexiPresentation.flexi.id,
                flexiPresentation.flexi.name,
                interactionMetadata,
                null,
                flexiPresentation.flexi.type,
                estimateCurrentRelativePosition(),
                estimateCurrentVideoPosition(),
            ),
            "complete"
        )
    },
    scope.async {
        // Failures of the complete links are ignored
        try {
            // The metadata is read once here, so every link's logging context shares the same
            // value.
            val metadata = interactionMetadata
            // The links are requested one after another within this job, and an empty list sends
            // nothing.
            flexiPresentation.completeLinks.forEach { link ->
                networkCallExecutor.executeGet(
                    link,
                    {
                        ITGLogger.ITGContextInternal(
                            flexiPresentation.flexi.id,
                            flexiPresentation.flexi.name,
                            metadata,
                            flexiPresentation.flexi.type,
                            estimateCurrentVideoPosition,
                            estimateCurrentRelativePosition,
                        )
                    }
                )
            }
        } catch (e: Exception) {
        }
    }
).awaitAll()
