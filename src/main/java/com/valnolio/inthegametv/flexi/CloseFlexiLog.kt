package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.error.ITGLogger

/**
 * Logs that a Flexi finished rendering, with its position in the pod when it belongs to one
 */
internal fun closeFlexiLog(
    flexiPresentation: FlexiMainComponent.FlexiPresentation
) {
    // A negative podItemIndex means no pod and an empty suffix; index 1 with two next flexis logs
    // "2/4".
    val totalSize = if (flexiPresentation.flexi.podItemIndex >= 0) {
        val totalSize =
            "${flexiPresentation.flexi.podItemIndex + 1}/${flexiPresentation.flexi.podItemIndex + 1 + (flexiPresentation.flexi.nextFlexis?.size
                ?: 0)}"
        totalSize
    } else ""
    ITGLogger.sendLogEvent(
        "Flexi finished rendering $totalSize",
        null,
        flexiPresentation.itgContextInternal
    )
}
