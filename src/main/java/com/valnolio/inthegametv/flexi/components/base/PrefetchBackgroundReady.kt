package com.valnolio.inthegametv.flexi.components.base

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableStateFlow

// marks the background as ready once the bitmap is loaded
internal class PrefetchBackgroundReady(
    private val state: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
) : (Bitmap) -> Unit {
    /**
     * The bitmap itself is ignored; only a successful delivery matters, and it sets Ready.
     */
    override fun invoke(resource: Bitmap) {
        state.value = IFlexiWaitable.FlexiWaitableState.Ready
    }
}
