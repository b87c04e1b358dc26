/*
 * Logs the attempt number, then returns the controller root's current width with no health check.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.utils.Logger

internal suspend fun rootWidthAfterAttempt(attempt: Int,controller: FlexiController): Int {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    return controller.root().width
}
