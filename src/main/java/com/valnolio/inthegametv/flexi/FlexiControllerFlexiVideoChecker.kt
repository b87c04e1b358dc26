package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation

/**
 * Resolves the given expression through the variable manager for the presentation.
 */
internal suspend fun FlexiController.checkFlexiVideo(
    s: String,
    presentation: FlexiPresentation
): String {
    // Resolved against the given presentation, not the controller's current one.
    return variableManager.execute(s, presentation)
}
