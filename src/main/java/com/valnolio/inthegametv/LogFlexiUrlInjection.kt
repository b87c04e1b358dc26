/*
 * Sends a log event for a flexi URL injection, using the same description as the JSON variant but
 * keying the URL as "flexiUrl".
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger
import java.net.URL

internal fun ITGOverlayView.logFlexiUrlInjection(flexiUrl: URL) {
    val context = buildGeneralContext()
    ITGLogger.sendLogEvent(
        description = "Public interface called: Flexi injections",
        meta = mapOf("flexiUrl" to flexiUrl),
        contextInternalResolver = context
    )
}
