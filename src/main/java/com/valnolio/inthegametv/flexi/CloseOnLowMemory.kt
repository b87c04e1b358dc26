package com.valnolio.inthegametv.flexi

/**
 * Closes the current flexi, if any, because memory is low.
 */
internal suspend fun FlexiController.closeOnLowMemory() {
    // Does nothing when no flexi is being presented.
    flexiPresentation?.let {
        closeFlexi(
            it,
            false,
            true,
            "low_memory"
        )
    }
}
