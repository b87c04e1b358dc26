/*
 * Shows and closes interactive activities through FlexiController, always switching to the
 * library's main dispatcher first. displayInteraction asks the prepareActivity use case whether
 * the activity may be shown. If it may not, it sends a no-show analytics event and returns;
 * otherwise it records the options and displays the activity as a Flexi. The read-only properties
 * expose the controller's current flexi state for key handling.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.withContext

class ITGInteractionController(
    private val flexiController: FlexiController,
    private val estimateCurrentVideoPosition: suspend () -> Long,
    private val estimateCurrentRelativePosition: suspend () -> Long
) {
    /**
     * Holds the options of the latest activity that passed validation; a rejected activity leaves
     * it unchanged.
     */
    private var lastInteractionOptions: InteractionOptions? = null

    suspend fun closeAll(sendCloseAnalytics: Boolean = false, ignoreClosable: Boolean = true) {
        // Closing runs on the same dispatcher as display, whatever context the caller suspends
        // from.
        withContext(LibraryModule.mainITGDispatcher) {
            flexiController.closeCurrentFlexi(sendCloseAnalytics, ignoreClosable)
        }
    }

    val anyActivity: Boolean
        get() = flexiController.hasFlexi

    suspend fun displayInteraction(
        iActivity: IActivity?,
        options: InteractionOptions
    ) {
        withContext(LibraryModule.mainITGDispatcher) {
            Logger.d(this@ITGInteractionController::class.java.simpleName, "displayInteraction $iActivity")
            // A null iActivity throws NullPointerException here, so no no-show event is sent for
            // it.
            val (isAllowed, error, errorMessage) =
                UseCaseModule.prepareActivity(PrepareActivity.Param(iActivity!!, options))

            if (!isAllowed) {
                // A missing error code becomes 0 and a missing message an empty string; the
                // context is a lambda, so ITGContextInternal is built only when the logger calls
                // it, and the type and VAST links are filled only for a Flexi.
                ITGLogger.sendNoShowEvent(
                    analyticsContext = AnalyticsContext(error ?: 0, null, errorMessage ?: "", null),
                    contextInternalResolver = {
                        ITGLogger.ITGContextInternal(
                            moduleId = iActivity.id,
                            moduleName = iActivity.name,
                            interactionMetadata = options.interactionMetadata,
                            type = (iActivity as? Flexi)?.type,
                            estimatePlayerPosition = estimateCurrentVideoPosition,
                            estimateRelativePosition = estimateCurrentRelativePosition
                        )
                    },
                    vastErrorLinks = (iActivity as? Flexi)?.flexiModel?.general?.analytics?.noShowAsList
                )
                Logger.d(
                    this::class.java.simpleName,
                    "displayInteraction injection isn't allowed"
                )
                // Leaves only the withContext block, which ends the call without displaying
                // anything.
                return@withContext
            }

            lastInteractionOptions = options
            // Any IActivity that is not a Flexi throws ClassCastException at this cast.
            flexiController.display(iActivity as Flexi, options)
        }
    }

    val anyFocusableActivity: Boolean
        get() = flexiController.isFlexiFocusable

    val anyClosableActivity: Boolean
        get() = flexiController.isFlexiClosable
}
