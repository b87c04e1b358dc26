/*
 * Reports a first-frame rendering error to the view model, but only while frames are not yet
 * ready.
 */
package com.valnolio.inthegametv.flexi.components.video

internal fun checkFirstFrameRendered(component: FlexiVideoComponent) {
    if (!component.viewModel.isFramesReady.value) {
        component.viewModel.onFramesErrorOccurred(IllegalStateException("First frame couldn't be rendered!"))
    }
}
