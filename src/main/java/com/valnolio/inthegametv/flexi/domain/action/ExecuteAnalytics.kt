/*
 * Sends the analytics event attached to a Flexi action. The action's analytics are turned into an
 * event by resolving each JSON element through the controller's variable manager, using the given
 * index and presentation. The event is then emitted with a millisecond timestamp. Missing
 * analytics, a null conversion result or a null presentation each stop the work before anything is
 * emitted.
 */
package com.valnolio.inthegametv.flexi.domain.action

import com.google.gson.JsonElement
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnalytics
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class ExecuteAnalytics(
    private val action: FlexiAction?,
    private val manager: ActionManager,
    private val index: Int?,
    private val flexiPresentation: FlexiMainComponent.FlexiPresentation?
) {
    /**
     * withContext waits for the async child to finish, so the caller suspends until emission ends;
     * the returned Boolean comes from start(), not from whether anything was emitted.
     */
    suspend operator fun invoke(): Boolean =
        withContext(LibraryModule.mainITGDispatcher) {
            async {
                val analytics: FlexiAnalytics =
                    action?.analytics
                        ?: return@async null

                // The presentation may still be null here; it is checked only after conversion,
                // just before emitting.
                val toAnalyticsEvent =
                    analytics.toAnalyticsEvent { element: JsonElement ->
                        manager.flexiController.variableManager.executeAsList(
                            element,
                            index,
                            flexiPresentation
                        )
                    } ?: return@async null

                /**
                 * Call network call executor for Analytics network call
                 */
                FlexiAnalyticsImpl(NetworkCallExecutorImpl())
                    .emit(
                        System.currentTimeMillis().toString(),
                        toAnalyticsEvent,
                        flexiPresentation ?: return@async null
                    )
                Unit
            }.start()
        }
}
