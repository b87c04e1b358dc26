/*
 * Leaves the view fully transparent once its animation ends by setting alpha to zero; start and
 * repeat are ignored.
 */
package com.jalnovan.kscore.ksplayer.view

import android.view.View
import android.view.animation.Animation

class FadeOutAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        view.alpha = 0f
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
