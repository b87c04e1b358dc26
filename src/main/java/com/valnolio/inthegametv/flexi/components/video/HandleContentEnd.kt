/*
 * Acts on the model's content end mode once frames finish, but only when shouldContinue is true.
 * LOOP restarts frame rotation, CLOSE_FLEXI closes the current flexi without user initiation, and
 * REMOVE animates the element out. Any other mode does nothing.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

private suspend fun FlexiVideoComponent.handleContentEnd(controller: FlexiController, shouldContinue: Boolean) {
    // Loop the imageSet
    if (shouldContinue && viewModel.model.contentEndModeAsEnum == FlexiElement.ContentEndMode.LOOP) {
        viewModel.startRotatingFrames()
    } else if (shouldContinue && viewModel.model.contentEndModeAsEnum == FlexiElement.ContentEndMode.CLOSE_FLEXI) {
        // If this action is triggered, the flexi will be closed
        controller.closeCurrentFlexi(isUserInitiated = false)
    } else if (shouldContinue && viewModel.model.contentEndModeAsEnum == FlexiElement.ContentEndMode.REMOVE) {
        animateElementOut()
    }
}
