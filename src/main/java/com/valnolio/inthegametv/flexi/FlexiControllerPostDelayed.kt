/*
 * Waits the given time, then, if the coroutine is still active, hands the block from an IO context
 * to the health-checked runner, which runs it on the main thread.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun FlexiController.postDelayed(timeMillis: Long, block: () -> Unit) {
    delay(timeMillis)
    if (currentCoroutineContext().isActive) {
        withContext(Dispatchers.IO) {
            FlexiController.runSuspendIfMainThreadIsHealthy(block = block)
        }
    }
    // Reset whether or not the block ran, including when the runner gave up and returned null.
    delayedJob = null
}
