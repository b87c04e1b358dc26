/*
 * Polls the main-thread health check with capped exponential backoff; once it passes, it reads on
 * the main thread the video component's height in landscape and the root view's height otherwise,
 * returning null if the check never passes within the allowed attempts.
 */
package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FlexiController.awaitHealthyVideoHeight(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    rootView: View,
): Int? {
    var delay = initialDelayMs
    for (attempt in 0 until maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            return withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                if (DeviceUtils.isLandscape(rootView.context))
                    videoComponent().height
                else
                    rootView.height
            }
        } else {
            if (attempt < maxAttempts - 1) {
                kotlinx.coroutines.delay(delay)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                // Doubling is capped, so with initialDelayMs 100 and maxDelayMs 500 the waits run
                // 100, 200, 400, then 500 ms.
                delay = (delay * 2).coerceAtMost(maxDelayMs)
            }
        }
    }
    Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    return null
}
