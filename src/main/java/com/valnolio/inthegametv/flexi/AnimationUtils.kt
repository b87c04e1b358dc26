/*
 * Animates a view toward a target state given by a type name, a percentage string and a duration,
 * with every animator using a linear interpolator. applyAnimation picks the animation by type;
 * slides move the view by a share of the rect's width or height, while fade and zoom use the
 * percentage directly as the target alpha or scale. Each animator runs from the property's current
 * value to its target, so the result depends on the view's current state.
 */
package com.valnolio.inthegametv.flexi

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect

object AnimationUtils {

    /**
     * Strips every % sign and divides by 100, so "25%" gives 0.25 and "150" gives 1.5; text that
     * is not a number after stripping throws NumberFormatException.
     */
    private fun parsePercent(percent: String): Float {
        return percent.replace("%", "").toFloat() / 100f
    }

    private fun slideLeft(view: View, rect: FlexiVideoRect, percent: String, duration: Long) {
        val value = parsePercent(percent)
        // A negative offset moves the view left: with widthPixels 1920 and "25%", translationX
        // animates to -480.
        ObjectAnimator.ofFloat(view, "translationX", (-rect.widthPixels * value).toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun slideRight(view: View, rect: FlexiVideoRect, percent: String, duration: Long) {
        val value = parsePercent(percent)
        ObjectAnimator.ofFloat(view, "translationX", (rect.widthPixels * value).toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun slideTop(view: View, rect: FlexiVideoRect, percent: String, duration: Long) {
        val value = parsePercent(percent)
        // A negative translationY moves the view up by that share of heightPixels.
        ObjectAnimator.ofFloat(view, "translationY", (-rect.heightPixels * value).toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun slideBottom(view: View, rect: FlexiVideoRect, percent: String, duration: Long) {
        val value = parsePercent(percent)
        ObjectAnimator.ofFloat(view, "translationY", (rect.heightPixels * value).toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun fade(view: View, percent: String, duration: Long) {
        val alpha = parsePercent(percent)
        // The fraction becomes the target alpha, so "50%" ends at half opacity.
        ObjectAnimator.ofFloat(view, "alpha", alpha).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun zoom(view: View, percent: String, duration: Long) {
        val animatorSet = AnimatorSet()
        val value = parsePercent(percent)
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", value)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", value)
        scaleX.duration = duration
        scaleY.duration = duration
        scaleX.interpolator = LinearInterpolator()
        scaleY.interpolator = LinearInterpolator()
        // Both axes scale together, so "150%" enlarges the view to 1.5 times its size without
        // distortion.
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }

    fun applyAnimation(
        type: String,
        view: View,
        rect: FlexiVideoRect,
        percent: String,
        duration: Long
    ) {
        when (type) {
            "slideLeft" -> slideLeft(view, rect, percent, duration)
            "slideRight" -> slideRight(view, rect, percent, duration)
            "slideTop" -> slideTop(view, rect, percent, duration)
            "slideBottom" -> slideBottom(view, rect, percent, duration)
            "opacity" -> fade(view, percent, duration)
            "zoom" -> zoom(view, percent, duration)
            "identity" -> {
                // Animate scale and translation back to their original values
                zoom(view, "100%", duration)
                slideLeft(view, rect, "0%", duration)
                slideRight(view, rect, "0%", duration)
                slideTop(view, rect, "0%", duration)
                slideBottom(view, rect, "0%", duration)
            }
            else -> throw IllegalArgumentException("Unknown animation type: $type")
        }
    }
}
