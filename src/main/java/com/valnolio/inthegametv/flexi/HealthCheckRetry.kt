/*
 * Checks main-thread health, waiting between failed checks with a delay that doubles up to
 * maxDelayMs. The first healthy check switches to the main dispatcher, requests flexi focus and
 * returns that result. Null means no check succeeded.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Requests flexi focus on the main thread once it is healthy, retrying with exponential backoff. */
internal class HealthCheckRetry(
    private val initialDelayMs: Long,
    private val maxAttempts: Int,
    private val maxDelayMs: Long,
    private val renderer: FlexiRenderer
) {
    suspend operator fun invoke(): Boolean? {
        var backoffMs = initialDelayMs
        repeat(maxAttempts) { attempt ->
            val mainIsHealthy = LibraryModule.isMainThreadHealthy()
            if (!mainIsHealthy) {
                // The last failed check gets no wait, so the loop ends at once.
                if (attempt < maxAttempts - 1) {
                    delay(backoffMs)
                    Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                    // Starting at 100 ms with a 300 ms cap, the waits run 100, 200, 300, 300.
                    backoffMs = (backoffMs * 2).coerceAtMost(maxDelayMs)
                }
            } else {
                return withContext(Dispatchers.Main) {
                    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                    renderer.requestFlexiFocus()
                }
            }
        }
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        // Also reached at once when maxAttempts is zero or less, since repeat then runs no checks.
        return null
    }
}
