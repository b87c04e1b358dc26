/*
 * Picks the main video's animation-out time from the current presentation, then the temporary one,
 * then the given flexi, then the default, and passes it to onUndoResize.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations
import kotlin.math.roundToLong

internal suspend fun FlexiController.runUndoResize(flexi: Flexi){
    // Reset to Normal
    val duration =
        ((flexiPresentation?.flexi?.flexiModel?.mainVideo?.animations?.animationOutTime
            ?: tempFlexiPresentation?.flexi?.flexiModel?.mainVideo?.animations?.animationOutTime
            ?: flexi.flexiModel.mainVideo?.animations?.animationOutTime
            ?: FlexiItemAnimations.DEFAULT.animationOutTime!!) * 1000L).roundToLong()
    onUndoResize(duration)
}
