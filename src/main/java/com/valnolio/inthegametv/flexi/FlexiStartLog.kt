package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.error.ITGLogger

/**
 * Logs the start of rendering, with the "position/total" in the pod when the flexi belongs to one.
 */
private fun FlexiController.logFlexiStart(flexiPresentation: FlexiMainComponent.FlexiPresentation) {
    ITGLogger.sendLogEvent(
        "Flexi start rendering ${
            if (flexiPresentation.flexi.podItemIndex >= 0) {
                "${flexiPresentation.flexi.podItemIndex + 1}/${
                    flexiPresentation.flexi.podItemIndex + 1 + (flexiPresentation.flexi.nextFlexis?.size ?: 0)
                }"
            } else ""
        }",
        null,
        flexiPresentation.itgContextInternal
    )
}
