/*
 * Invoked with a stall stack trace, it launches on the view's lifecycle scope with the internal
 * logging dispatcher and sends a "Device error" event carrying the trace and the view's general
 * context.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.launch

internal class UiThreadWatchdogCallback(
    private val view: ITGOverlayView
) : Function1<String, Unit> {
    override fun invoke(stacktrace: String) {
        view.lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            ITGLogger.sendLogEvent(
                "Device error",
                mapOf("ANR:" to stacktrace),
                DeviceErrorCallback(view.buildGeneralContext()),
            )
        }
    }
}
