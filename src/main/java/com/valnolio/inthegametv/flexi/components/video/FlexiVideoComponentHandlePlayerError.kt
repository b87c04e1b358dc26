/*
 * On a video playback error, falls back to rotating frames when the memory check allows MC, and
 * otherwise reports a frames error naming the playback error and the memory specs.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.google.android.exoplayer2.PlaybackException

private suspend fun FlexiVideoComponent.handlePlayerError(error: PlaybackException) {
    // Both !! dereferences throw NullPointerException if the controller or the presentation is
    // unset.
    val isMcAllowed = flexiController!!.isEnoughMemory(
        flexiPresentation!!,
        flexiPresentation!!.androidMemorySpecs,
        "video_player_error",
        true,
    )

    if (isMcAllowed) {
        viewModel.initFrameResolver()
        viewModel.startRotatingFrames()
    } else {
        viewModel.onFramesErrorOccurred(
            IllegalStateException("Video player can't play video $error and MC is not allowed according to ${flexiPresentation?.androidMemorySpecs}")
        )
    }
}
