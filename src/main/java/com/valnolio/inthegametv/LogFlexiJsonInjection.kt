package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

private fun ITGOverlayView.logFlexiJsonInjection(flexiJson: String) {
    val context = buildGeneralContext()
    // Same message as the URL variant; the raw JSON goes under "flexi".
    ITGLogger.sendLogEvent(
        message = "Public interface called: Flexi injections",
        params = mapOf("flexi" to flexiJson),
        generalContext = context
    )
}
