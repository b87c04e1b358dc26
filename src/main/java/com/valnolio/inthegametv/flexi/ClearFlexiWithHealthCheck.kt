/*
 * Repeats a main-thread health check on the IO dispatcher up to 15 times, so the waits never block
 * the main thread. Once the check passes, it calls proceed(null) on the Flexi renderer on the main
 * dispatcher and returns that result, or null if the thread never became healthy.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun FlexiController.clearFlexiWithHealthCheck(): Any? {
    return withContext(Dispatchers.IO) {
        var attempt = 0
        var delayMs = 100L
        val maxDelayMs = 5000L
        val maxAttempts = 15

        while (attempt < maxAttempts) {

            if (LibraryModule.isMainThreadHealthy()) {

                return@withContext withContext(Dispatchers.Main) {
                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                    flexiRenderer().proceed(null)
                }
            }

            // Back off exponentially, capped at maxDelayMs, before the next health check
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }

            attempt++
        }

        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        null
    }
}
