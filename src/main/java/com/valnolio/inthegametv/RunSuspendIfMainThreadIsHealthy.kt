/*
 * Checks the library's main-thread health flag up to maxAttempts times, waiting between checks
 * with exponential backoff capped at maxDelayMs. On the first healthy check it switches to the
 * main dispatcher, reports a video tap to the view's listener, and returns. If no check succeeds,
 * it logs a warning; this includes a maxAttempts of zero or less, where the loop never runs.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun runSuspendIfMainThreadIsHealthy(
    view: ITGOverlayView,
    maxAttempts: Int,
    initialDelayMs: Long,
    maxDelayMs: Long
) {
    var currentDelay = initialDelayMs

    var currentAttempt = 0

    fun notifyTap() {
        Logger.v("UIHealthCheck", "Execute after $currentAttempt attemps")
        view.listener?.overlayDidTapVideo()
    }

    while (currentAttempt < maxAttempts) {
        val isMainThreadHealthy = LibraryModule.isMainThreadHealthy
        if (isMainThreadHealthy) {
            withContext(Dispatchers.Main) {
                notifyTap()
            }
            return
        }
        // There is no wait after the last check. For example, with 3 attempts, a 100 ms initial
        // delay and a 150 ms cap, the waits are 100 ms and then 150 ms.
        if (currentAttempt < maxAttempts - 1) {
            delay(currentDelay)
            Logger.w("UIHealthCheck", "Delay before attempt $currentAttempt")
            // Exponential backoff capped at maxDelayMs
            currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
        }
        currentAttempt++
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
}
