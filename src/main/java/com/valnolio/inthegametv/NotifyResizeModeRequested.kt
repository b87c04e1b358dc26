package com.valnolio.inthegametv

import com.valnolio.inthegametv.utils.Logger

class NotifyResizeModeRequested(
    private val view: ITGOverlayView,
) {
    /**
     * Invokes the overlay listener to request a resize mode change,
     * passing the inverse of [objectFit].
     */
    fun notifyResizeModeRequested(attempt: Int, objectFit: Boolean): Unit? {
        Logger.v("UIHealthCheck", "Execute after $attempt attemps")
        // Null when no listener is set. attempt is used only in the log line.
        return view.listener?.overlayRequestedResizeMode(!objectFit)
    }
}
