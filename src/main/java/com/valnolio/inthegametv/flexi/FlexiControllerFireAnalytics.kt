/*
 * Builds an analytics event from the presentation's general analytics, resolving each element
 * through the variable manager, and emits it with the model's string form as the initiator id.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation

/**
 * Emit analytics events for flexi presentations.
 */
internal suspend fun FlexiController.fireAnalytics(model: FlexiPresentation?) {
    // Nothing is emitted unless the controller also holds its own presentation.
    model?.flexi?.flexiModel?.general?.analytics
        ?.toAnalyticsEvent { element -> variableManager.executeAsList(element, null, model) }
        ?.also { analytics ->
            flexiPresentation?.also { context ->
                flexiAnalytics.emit(
                    initiatorId = model.toString(),
                    flexiAnalyticsEvent = analytics,
                    flexiPresentation = context
                )
            }
        }
}
