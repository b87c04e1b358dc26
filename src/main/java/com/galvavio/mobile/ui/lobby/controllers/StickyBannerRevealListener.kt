/*
 * Slides a container into place from below, once, after its next layout pass. Setting translationY
 * to the container's measured height starts it fully offset. It then animates back to zero over
 * 700 ms with a decelerating curve.
 */
package com.galvavio.mobile.ui.lobby.controllers

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout

class StickyBannerRevealListener(
    private val container: ConstraintLayout
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // remove immediately so we only do this once
        v.removeOnLayoutChangeListener(this)

        // now height = container.height is the final height
        container.translationY = container.height.toFloat()

        container.animate()
            .translationY(0f)
            .setDuration(700L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }
}
