package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger
import java.net.URL

private fun ITGOverlayView.logFlexiUrlInjection(flexiUrl: URL) {
    val context = buildGeneralContext()
    // Logs the URL only; shares its message with the JSON variant.
    ITGLogger.sendLogEvent(
        message = "Public interface called: Flexi injections",
        params = mapOf("flexiUrl" to flexiUrl),
        generalContext = context
    )
}
