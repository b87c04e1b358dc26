/*
 * Restarts the target drawable whenever an animation ends, looping it; the target must be an
 * AnimatedVectorDrawable or the cast throws.
 */
package com.jalnovan.kscore.ksplayer.view

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable

class InitLoaderAnimationCallback(private val target: Drawable) : Animatable2.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        super.onAnimationEnd(drawable)
        target as AnimatedVectorDrawable
        target.start()
    }
}
