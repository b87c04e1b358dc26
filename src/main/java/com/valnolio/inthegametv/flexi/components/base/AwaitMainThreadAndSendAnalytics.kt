package com.valnolio.inthegametv.flexi.components.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Waits for the main thread to become responsive before calling onReady,
 * then sends the impression event once.
 * Uses exponential backoff retry logic.
 */
internal suspend fun awaitMainThreadAndSendAnalytics(
    component: FlexiBaseComponent<*>
) {    withContext(Dispatchers.IO) {
    var attempt = 0
    // Backoff delays run 100, 200, 400, 800, 1600, 3200, then stay capped at 5000 ms; the 15
    // checks have at most 14 waits.
    var currentDelay = 100L
    val maxAttempts = 15
    val maxDelay = 5000L // Maximum delay of 5 seconds

    while (attempt < maxAttempts) {
        if (LibraryModule.isMainThreadHealthy()) {
            // Switch context to Main thread for the UI action
            withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                component.onReady()
            }
            break // Exit the loop once the action is executed
        } else {
            // The final failed check skips the wait because no retry follows it.
            if (attempt < maxAttempts - 1) {
                delay(currentDelay)
                Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                currentDelay = (currentDelay * 2).coerceAtMost(maxDelay)
            }
            attempt++
        }
    }

    // Only reached when every check failed; onReady is then skipped, but the impression below is
    // still sent.
    if (attempt == maxAttempts) {
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }
}
    // The flag is set before launching, so repeated calls send the impression at most once.
    if (!component.isAnalyticsSent) {
        component.isAnalyticsSent = true
        (component as LifecycleOwner).lifecycleScope.launch(LibraryModule.mainITGDispatcher){
            component.model?.let { component.fireImpressionEvent(it) }
        }
    }
}
