package com.valnolio.inthegametv.flexi.components.video

import android.view.View
import android.widget.ImageView

import com.valnolio.inthegametv.utils.Logger

/**
 * Shows the current bitmap in the given view; if nothing could be shown,
 * reports an error unless frames are already ready.
 */
internal suspend fun applyCurrentBitmap(
    attempt: Int,
    component: FlexiVideoComponent,
    view: View
) {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    // A null bitmap falls through to the first-frame error check.
    component.currentBitmap?.let {
        // The first-frame signal fires only once, because later calls find frames already ready.
        if (!component.viewModel.isFramesReady.value) {
            Logger.d(component::class.java.simpleName, "frames ready")
            component.viewModel.onFirstFrameShown()
        }

        (view as? ImageView)?.setImageBitmap(it)
    } ?: checkFirstFrameRendered(component)
}
