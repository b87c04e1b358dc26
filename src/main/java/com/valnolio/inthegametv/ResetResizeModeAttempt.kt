package com.valnolio.inthegametv

import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope

/** Resets the video rect and resize mode once the main thread is healthy, then clears the requested sound level. */
class ResetResizeModeAttempt(private val attempt: Int, private val overlayView: ITGOverlayView) {
    suspend operator fun CoroutineScope.invoke(): Unit? {
        Logger.v("UIHealthCheck", "Execute after $attempt attemps")

        // With no listener, both listener calls are skipped and the result is null, but the
        // resize-mode reset still runs.
        overlayView.listener?.overlayWillResetVideoRect(0)
        overlayView.requestResetResizeModeChangeSafely()
        return overlayView.listener?.itgRequestedVideoSoundLevel(null)
    }
}
