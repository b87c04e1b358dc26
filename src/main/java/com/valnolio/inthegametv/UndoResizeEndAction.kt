/*
 * Runnable that scales the container's first child back to 1 over a quarter of the duration; with
 * no child it does nothing.
 */
package com.valnolio.inthegametv

import androidx.core.view.children
import com.valnolio.inthegametv.utils.SafeFrameLayout

internal class UndoResizeEndAction(
    private val videoView: SafeFrameLayout,
    private val duration: Long
) : Runnable {
    override fun run() {
        videoView.children.firstOrNull()
            ?.animate()
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.setDuration(duration / 4)
    }
}
