/*
 * Sends one log event for a public close call, carrying the force flag and the overlay's general
 * context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.CoroutineScope

/** Logs the public `close` entry point. */
internal class CloseEventLogger(
    private val force: Boolean,
    private val overlayView: ITGOverlayView
) {
    /**
     * As a CoroutineScope extension, it can only be invoked inside a scope, from a suspending
     * context.
     */
    suspend operator fun CoroutineScope.invoke() {
        ITGLogger.sendLogEvent(
            "Public interface called: Close",
            mapOf("force" to force),
            overlayView.buildGeneralContext()
        )
    }
}
