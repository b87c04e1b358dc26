/*
 * Retries a main-thread health check with exponential backoff, then reads a height on the main
 * thread: the video component's in landscape, the root's otherwise. Returns null if no attempt
 * finds the thread healthy.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun awaitHealthyMainThreadHeight(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    controller: FlexiController
): Int? {
    var delayMs = initialDelayMs

    repeat(maxAttempts) { attempt ->
        if (LibraryModule.isMainThreadHealthy()) {
            // Views are read on the main dispatcher, and the return leaves repeat early with that
            // height.
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                if (DeviceUtils.isLandscape(controller.root().context)) {
                    controller.videoComponent().height
                } else {
                    controller.root().height
                }
            }
        } else {
            // The last attempt never waits. Delays double up to the cap: a 100 ms start, a 1000 ms
            // cap and five attempts wait 100, 200, 400 and 800 ms.
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
        }
    }
    // Also reached at once when maxAttempts is zero or negative, because repeat then runs nothing.
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
