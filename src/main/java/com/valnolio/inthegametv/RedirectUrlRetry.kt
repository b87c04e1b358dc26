/*
 * Opens customUrl as an ACTION_VIEW intent from the overlay view's context once LibraryModule
 * reports the main thread healthy. Each failed check waits the current delay, then doubles it up
 * to maxDelayMs; no wait follows the final attempt. The launch runs on Dispatchers.Main; the
 * result is Unit once launched, or null after maxAttempts failed checks.
 */
package com.valnolio.inthegametv

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.ContextCompat
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.asUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class RedirectUrlRetry(
    private val view: ITGOverlayView,
    private val customUrl: String,
    private val initialDelayMs: Long,
    private val maxAttempts: Int,
    private val maxDelayMs: Long
) {
    /**
     * With initialDelayMs 100, maxDelayMs 300 and maxAttempts 4, failed checks wait 100, 200, 300,
     * then nothing; a maxAttempts of zero or less returns null at once.
     */
    suspend fun redirectUrlWhenMainThreadHealthy(): Unit? {
        var attempt = 0
        var delayMs = initialDelayMs

        while (attempt < maxAttempts) {
            if (LibraryModule.isMainThreadHealthy) {
                return withContext(Dispatchers.Main) {
                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                    Intent(Intent.ACTION_VIEW, customUrl.asUri()).also {
                        try {
                            // Now on Main thread
                            ContextCompat.startActivity(view.context, it, null)
                        } catch (ex: ActivityNotFoundException) {
                            // A missing handler is swallowed, so Unit is still returned.
                            if (LibraryModule.enableLogs) ex.printStackTrace()
                        }
                    }
                    Unit
                }
            }

            // No wait after the last failed attempt
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
            }
            attempt++
        }
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        return null
    }
}
