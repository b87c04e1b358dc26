/*
 * Logs the health-check attempt index verbosely, then runs the block and returns its result.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.utils.Logger

internal fun <T> FlexiController.Companion.executeHealthCheckAttempt(
    attempt: Int,
    block: () -> T
): T {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    return block()
}
