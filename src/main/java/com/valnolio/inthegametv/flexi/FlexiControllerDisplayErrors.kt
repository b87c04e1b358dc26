package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger

/**
 * Sends an error event for each display error, using the presentation's ITG context.
 */
internal fun FlexiController.logDisplayErrors(
    errors: List<AnalyticsContext>,
    unit: FlexiRenderer.PresentableFlexiUnit
) {
    // An empty list sends nothing. Every error is tagged with the same presentation context.
    errors.forEach { error ->
        ITGLogger.sendErrorEvent(
            error,
            unit.flexiPresentation.itgContextInternal
        )
    }
}
