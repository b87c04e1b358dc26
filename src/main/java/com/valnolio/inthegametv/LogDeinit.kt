/*
 * Logs a Deinit event carrying the view's general context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

internal fun ITGOverlayView.logDeinit() {
    ITGLogger.sendLogEvent("Deinit", null, buildGeneralContext())
}
