package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Prefetch the background image through the gif player
 * @param background The background to fetch
 */
suspend fun prefetchBackground(
    gifPlayer: GifPlayer?,
    background: FlexiBackground,
    component: FlexiBaseComponent<*>,
    // receives Ready or TerminatingError
    state: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
) {
    // A null gifPlayer skips prepare with no exception, so the state still ends as Ready.
    try {
        // Frames fall back from the component's buttonFrames to the background's frames, then to
        // DEFAULT.
        gifPlayer?.prepare(
            background.image.orEmpty(), background.lastModified,
            component.buttonFrames ?: background.frames ?: FlexiVideoMetadata.DEFAULT,
            component.flexiPresentation?.itgContextInternal ?: { ITGContextInternal.DEFAULT },
            component.flexiPresentation?.vastErrorLinks ?: emptyList()
        )
    } catch (ex: Exception) {
        // on error notify up
        state.value = IFlexiWaitable.FlexiWaitableState.TerminatingError(background.image.orEmpty())
        // Return here so a failed prepare is never overwritten by Ready.
        return
    }
    // set ready
    try {
        state.value = IFlexiWaitable.FlexiWaitableState.Ready
    } catch (ex: Exception) {
        // on error notify up
        state.value = IFlexiWaitable.FlexiWaitableState.TerminatingError(background.image.orEmpty())
    }
}
