package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.utils.Logger

private const val TAG = "UIHealthCheck"

/**
 * Skips the pause ad through the current presentation, if any.
 * Returns null when there is no presentation or no skip action.
 */
internal fun FlexiController.attemptPauseAdSkip(attempt: Int): Boolean? {
    Logger.v(TAG,"Execute after $attempt attemps")
    // Null means nothing was invoked, distinct from the skip action returning false.
    return flexiPresentation?.skipAd?.invoke()
}
