/*
 * Recomputes the main video's rectangle for a presentation, rebuilds the main video model with it,
 * and passes the rect, object fit and animation-in time to onResize. Any exception is swallowed
 * and printed only when library logs are enabled.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations
import kotlin.math.roundToLong

/**
 * Recalculates the main video rect and passes it to the resize callback.
 */
internal suspend fun FlexiController.resizeMainVideo(flexiPresentation: FlexiPresentation) {
    try {
        // Without a main video, nothing is resized.
        val mainVideo = flexiPresentation.flexi.flexiModel.mainVideo ?: return
        val updatedMainVideoRectangle = flexiPresentation.flexi.flexiModel.mainVideo?.rect?.updateRect(
            index = null, flexiController = this, flexiPresentation = flexiPresentation
        )
        val resizePresentation = mainVideo.copy(rect = updatedMainVideoRectangle).invalidateModel()
        resizePresentation.invalidateActualSize()
        val mainVideoRect = resizePresentation.rect ?: return
        // The animation-in time, or the default when it is absent, is multiplied by 1000 and
        // rounded, so 0.35 becomes 350.
        onResize(
            mainVideoRect,
            resizePresentation.objectFit,
            ((
                    resizePresentation.animations?.animationInTime
                        ?: FlexiItemAnimations.DEFAULT.animationInTime!!
                    ) * 1000L)
                .roundToLong()
        )
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
    }
}
