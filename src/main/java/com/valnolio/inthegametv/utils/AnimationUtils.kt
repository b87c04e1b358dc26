/*
 * Turns animation options into Android view animations that slide, scale, rotate or fade a view in
 * or out. The two public extension functions first check the configured time, then choose one
 * private builder from the AnimationIn or AnimationOut value. Each builder makes an AnimationSet,
 * or a single AlphaAnimation for fades, sets its start offset, duration and fillAfter, attaches
 * the finish callback and starts it on the view. Slide builders take their distance from the
 * passed screen size when it is positive, otherwise from the parent's measured size, which stays 0
 * until layout has run. Nothing is stored between calls.
 */
package com.valnolio.inthegametv.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

object AnimationUtils {

    /**
     * Adapts the three-method AnimationListener to one completion lambda; start and repeat events
     * are dropped, and onFinished runs when the animation ends, after any start offset has also
     * passed.
     */
    private fun Animation.setOnFinishListener(
        onFinished: () -> Unit
    ){
        this.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                onFinished()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Moves the view up by one full layout height from where it sits, so with screenHeight 1080
     * the Y offset goes from 0 to -1080 pixels; with fillAfter true the view stays there instead
     * of snapping back.
     */
    private fun slideUpOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long,
        onFinished: () -> Unit = {}
    ){
        // A screenHeight of 0 or less falls back to parentView, then to the view's own parent,
        // which must then be a View or the cast throws.
        val layoutHeight = if(screenHeight > 0){
            screenHeight.toFloat()
        }else{
            (parentView ?: view.parent as View).height.toFloat()
        }
        val a = TranslateAnimation(
            0f,
            0f,
            0F,
            -1f * layoutHeight
        )
        // Passing true makes the children share the set's interpolator, and the duration and start
        // offset set below apply to the translate and the alpha child alike, so they run in step.
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        // The optional fade runs in parallel with the slide over the same duration, ending fully
        // transparent.
        if(animateFade) set1.addAnimation(AlphaAnimation(1.0f,0.0f))
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Same as slideUpOut but with a positive Y delta, so the view leaves downward; height 720
     * gives an offset from 0 to 720.
     */
    private fun slideDownOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long,
        onFinished: () -> Unit = {}
    ){
        val layoutHeight = if(screenHeight > 0){
                screenHeight.toFloat()
            }else{
                (parentView ?: view.parent as View).height.toFloat()
            }
        val a = TranslateAnimation(
            0f,
            0f,
            0F,
            layoutHeight
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade) set1.addAnimation(AlphaAnimation(1.0f,0.0f))
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Slides the view right by one layout width; a screenWidth of 1920 moves X from 0 to 1920.
     */
    private fun slideRightOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long,
        onFinished: () -> Unit = {}
    ){
        val layoutWidth = if(screenWidth > 0){
                screenWidth.toFloat()
            }else{
                (parentView ?: view.parent as View).width.toFloat()
            }
        val a = TranslateAnimation(
            0f,
            layoutWidth,
            0F,
            0f
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade) set1.addAnimation(AlphaAnimation(1.0f,0.0f))
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Mirror of slideRightOut with a negative X delta, so the view exits to the left.
     */
    private fun slideLeftOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long,
        onFinished: () -> Unit = {}
    ){
        val layoutWidth =
            if(screenWidth > 0)
                screenWidth.toFloat()
            else
                (parentView ?: view.parent as View).width.toFloat()

        val a = TranslateAnimation(
            0f,
            -1f * layoutWidth,
            0F,
            0f
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade) set1.addAnimation(AlphaAnimation(1.0f,0.0f))
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Enters from below: the view starts one layout height under its resting spot and moves up to
     * it, so height 720 runs Y from 720 to 0.
     */
    private fun slideUpIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ){
        val layoutHeight = if(screenHeight > 0){
                screenHeight.toFloat()
            }else{
                (parentView ?: view.parent as View).height.toFloat()
            }
        val a = TranslateAnimation(
            0f,
            0f,
            layoutHeight,
            0F
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(0.0f, 1.0f))
        else
            view.alpha = 1f
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    private fun slideDownIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ){
        // The height is negated here, so the view starts above its spot and moves down;
        // screenHeight 1080 gives a Y start of -1080.
        val layoutHeight = if(screenHeight > 0){
                -1f * screenHeight
            }else{
                -1f * (parentView ?: view.parent as View).height.toFloat()
            }
        val a = TranslateAnimation(
            0f,
            0f,
            layoutHeight,
            0F
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(0.0f, 1.0f))
        else
            view.alpha = 1f
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)

    }

    /**
     * Enters from the left: X starts at minus one layout width and ends at 0, so the view moves
     * rightward into place.
     */
    private fun slideRightIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long = 0,
        onFinished: () -> Unit = {}
    ){
        val layoutWidth =
            if(screenWidth > 0)
                -1f * screenWidth
            else
                -1f * (parentView ?: view.parent as View).width.toFloat()
        val a = TranslateAnimation(
            layoutWidth,
            0f,
            0F,
            0f,
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(0.0f, 1.0f))
        else
            view.alpha = 1f
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Enters from the right: X starts one layout width to the right and ends at 0.
     */
    private fun slideLeftIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        parentView: View?,
        screenWidth: Long = 0,
        onFinished: () -> Unit = {}
    ){
        val layoutWidth = if(screenWidth > 0){
                screenWidth.toFloat()
            }else{
                (parentView ?: view.parent as View).width.toFloat()
            }
        val a = TranslateAnimation(
            layoutWidth,
            0f,
            0F,
            0f
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(0.0f, 1.0f))
        else
            view.alpha = 1f
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(set1)
    }

    /**
     * Grows the target from zero size to full size around its own centre, since both pivots are
     * 0.5 relative to itself.
     */
    private fun zoomIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ){
        val a = ScaleAnimation(
            0.0f, 1.0f, // Start and end values for the X axis scaling
            0.0f, 1.0f, // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(0.0f, 1.0f))
        else
            view.alpha = 1f
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)

        // When childView is given only it is animated and view stays still; otherwise view itself
        // is animated.
        childView?.startAnimation(set1) ?: view.startAnimation(set1)
    }

    /**
     * Shrinks the target to zero size around its centre; unlike zoomIn it leaves the alpha
     * property unchanged, so without a fade the view simply ends at zero scale.
     */
    private fun zoomOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ){
        val a = ScaleAnimation(
            1.0f, 0.0f, // Start and end values for the X axis scaling
            1.0f, 0.0f, // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(AlphaAnimation(1.0f,0.0f))
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        childView?.startAnimation(set1) ?: view.startAnimation(set1)
    }

    /**
     * One full clockwise turn around the target's centre; the turn is the same both ways, and
     * isOut only picks the fade direction when animateFade is set.
     */
    private fun rotate(
        view: View,
        animationDelay: Long,
        duration: Long,
        animateFade: Boolean,
        isOut: Boolean,
        fillAfter: Boolean = true,
        childView: View? = null,
        onFinished: () -> Unit = {}
    ){
        val a = RotateAnimation(
            0.0f, 360.0f, // Start and end angles in degrees
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point X
            Animation.RELATIVE_TO_SELF, 0.5f // Pivot point Y
        )
        val set1 = AnimationSet(true)
        set1.addAnimation(a)
        if(animateFade)
            set1.addAnimation(
                if(isOut)
                    AlphaAnimation(1.0f,0.0f)
                else
                    AlphaAnimation(0.0f, 1.0f)
            )
        set1.startOffset = animationDelay
        set1.duration = duration
        set1.fillAfter = fillAfter
        set1.setOnFinishListener(onFinished = onFinished)
        childView?.startAnimation(set1) ?: view.startAnimation(set1)
    }

    /**
     * Fades from transparent to opaque; the alpha property is set to 1 before starting because the
     * animated alpha is multiplied by it, so a view left at 0 would stay invisible.
     */
    private fun fadeIn(
        view: View,
        animationDelay: Long,
        duration: Long,
        fillAfter: Boolean = true,
        onFinished: () -> Unit = {}
    ){
        val fade: Animation = AlphaAnimation(
            0.0f, 1.0f
        )
        fade.duration = duration
        fade.fillAfter = fillAfter
        fade.startOffset = animationDelay
        fade.setOnFinishListener(onFinished = onFinished)
        view.alpha = 1f
        view.startAnimation(fade)
    }

    /**
     * Fades to transparent without touching the alpha property or visibility; with fillAfter true
     * the view stays drawn as invisible but keeps its place in the layout.
     */
    private fun fadeOut(
        view: View,
        animationDelay: Long,
        duration: Long,
        fillAfter: Boolean = true,
        onFinished: () -> Unit = {}
    ){
        val fade: Animation = AlphaAnimation(1.0f, 0.0f)
        fade.duration = duration
        fade.fillAfter = fillAfter
        fade.startOffset = animationDelay
        fade.setOnFinishListener(onFinished = onFinished)
        view.startAnimation(fade)
    }
    /**
     * Entry point for showing this view. The parent, child and screen-size arguments matter only
     * to the animation kinds that use them: fades ignore them all, slides use parentView and one
     * screen dimension, and ZOOM and SPIN use childView.
     */
    fun View.processAnimationInOptions(
        animationOptions: AnimationOptions,
        animateFade: Boolean = false,
        animationDelay: Long = 0L,
        parentView: View? = null,
        childView: View? = null,
        fillAfter: Boolean = true,
        screenWidth: Long = 0,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        // A time of exactly 0 skips animating: the view is made opaque and onFinished runs at
        // once, synchronously, before this call returns.
        if(animationOptions.animationInTime == 0L) {
            this.alpha = 1.0f
            onFinished()
            return
        }
        // Vertical slides receive screenHeight and horizontal ones screenWidth; an AnimationIn
        // value with no branch starts nothing and never calls onFinished.
        when(animationOptions.animationIn){
            // animateFade is not passed here, because a plain fade already animates alpha.
            AnimationIn.FADE -> fadeIn(this,animationDelay,animationOptions.animationInTime, fillAfter = fillAfter, onFinished = onFinished)
            AnimationIn.SLIDE_TOP -> slideUpIn(this,animationDelay,animationOptions.animationInTime,
                animateFade, fillAfter, parentView, screenHeight, onFinished = onFinished)
            AnimationIn.SLIDE_BOTTOM -> slideDownIn(this,animationDelay, animationOptions.animationInTime,
                animateFade, fillAfter, parentView, screenHeight, onFinished = onFinished)
            AnimationIn.SLIDE_RIGHT -> slideRightIn(this,animationDelay, animationOptions.animationInTime,
                animateFade, fillAfter, parentView, screenWidth, onFinished = onFinished)
            AnimationIn.SLIDE_LEFT -> slideLeftIn(this,animationDelay, animationOptions.animationInTime,
                animateFade, fillAfter, parentView, screenWidth, onFinished = onFinished)
            AnimationIn.ZOOM -> zoomIn(this, animationDelay, animationOptions.animationInTime,
                animateFade, fillAfter, childView, onFinished = onFinished)
            // false selects the 0-to-1 fade inside rotate.
            AnimationIn.SPIN -> rotate(this,animationDelay,animationOptions.animationInTime,
                animateFade, false,fillAfter, childView, onFinished = onFinished)
            else -> {}
        }
    }
    /**
     * Entry point for hiding this view; it takes the same arguments as processAnimationInOptions
     * and passes them on in the same way.
     */
    fun View.processAnimationOutOptions(
        animationOptions: AnimationOptions,
        animateFade: Boolean = false,
        animationDelay: Long = 0L,
        parentView: View? = null,
        childView: View? = null,
        fillAfter: Boolean = true,
        screenWidth: Long = 0,
        screenHeight: Long = 0,
        onFinished: () -> Unit = {}
    ) {
        // A time of 0 calls onFinished at once without changing alpha or visibility, so hiding the
        // view is left to the callback.
        if(animationOptions.animationOutTime == 0L) {
            onFinished()
            return
        }
        // An AnimationOut value with no branch starts nothing and never calls onFinished, so a
        // caller that waits on the callback will not continue.
        when(animationOptions.animationOut){
            AnimationOut.FADE -> fadeOut(this, animationDelay, animationOptions.animationOutTime, fillAfter = fillAfter,
                onFinished = onFinished)
            AnimationOut.SLIDE_TOP -> slideUpOut(this, animationDelay, animationOptions.animationOutTime,
                animateFade, fillAfter, parentView, screenHeight, onFinished = onFinished)
            AnimationOut.SLIDE_BOTTOM -> slideDownOut(this,animationDelay,animationOptions.animationOutTime,
                animateFade, fillAfter, parentView, screenHeight, onFinished = onFinished)
            AnimationOut.SLIDE_RIGHT -> slideRightOut(this,animationDelay,animationOptions.animationOutTime,
                animateFade, fillAfter, parentView, screenWidth, onFinished = onFinished)
            AnimationOut.SLIDE_LEFT -> slideLeftOut(this,animationDelay,animationOptions.animationOutTime,
                animateFade, fillAfter, parentView, screenWidth, onFinished = onFinished)
            AnimationOut.ZOOM -> zoomOut(this, animationDelay, animationOptions.animationOutTime,
                animateFade, fillAfter, childView, onFinished = onFinished)
            // true selects the 1-to-0 fade inside rotate.
            AnimationOut.SPIN -> rotate(this, animationDelay, animationOptions.animationOutTime,
                animateFade, true,fillAfter, childView, onFinished = onFinished)
            else -> {}
        }
    }
}
