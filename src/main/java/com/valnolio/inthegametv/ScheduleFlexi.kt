/*
 * Sends a log event recording a flexi scheduling call, with the item list, the time and the
 * overlay's general context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

internal fun ITGOverlayView.logScheduleFlexi(flexi: List<String>, time: Double) {
    ITGLogger.sendLogEvent(
        "Public interface called: Flexi scheduling",
        mapOf(
            "flexi" to flexi,
            "time" to time
        ),
        buildGeneralContext()
    )
}
