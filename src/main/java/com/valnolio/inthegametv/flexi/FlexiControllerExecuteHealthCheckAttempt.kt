package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.utils.Logger

internal fun FlexiController.Companion.executeHealthCheckAttempt(
    attempt: Int,
    block: () -> Unit
) {
    // attempt is the zero-based index from repeat.
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    block()
}
