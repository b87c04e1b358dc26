/*
 * Sends a log event for a flexi JSON injection, with the JSON text under the "flexi" metadata key
 * and the view's general context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

internal fun ITGOverlayView.logFlexiJsonInjection(flexiJson: String) {
    val context = buildGeneralContext()
    ITGLogger.sendLogEvent(
        description = "Public interface called: Flexi injections",
        meta = mapOf("flexi" to flexiJson),
        contextInternalResolver = context
    )
}
