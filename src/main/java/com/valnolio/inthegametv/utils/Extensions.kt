/*
 * View, colour and conversion helpers: dp to pixels, colour and URI parsing that returns null on
 * failure, alpha scaling, and a touch listener that reports pressed state while the finger stays
 * on a view.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

fun Int.dpToPixel(context: Context?): Int {
    // Without a context the value is returned unscaled; e.g. 16 dp at density 2.75 gives 44 px.
    return if (context != null) {
        (this * context.applicationContext.resources.displayMetrics.density).roundToInt()
    } else {
        this
    }
}

fun String?.parseHexColorSafely(): Int? {
    if (this == null) return null
    return try {
        Color.parseColor(this.trim())
    } catch (e: Exception) {
        null
    }
}

fun adjustAlpha(color: Int, factor: Float): Int {
    // E.g. alpha 255 with factor 0.5 gives 127.5, rounded to 128, while the colour channels are
    // kept.
    val alpha = (Color.alpha(color) * factor).roundToInt()
    val red: Int = Color.red(color)
    val green: Int = Color.green(color)
    val blue: Int = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

internal fun View.setupPressedListener(
    onPressedChanged: (View, Boolean) -> Unit,
) {
    // Only focusable views report, and the listener returns false so the view's own click and
    // focus handling still run. Moving outside the bounds reports unpressed, and moving back
    // reports pressed.
    this.setOnTouchListener { view, motionEvent ->
        if (view.isFocusable) {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    onPressedChanged(view, true)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    onPressedChanged(view, false)
                }

                MotionEvent.ACTION_MOVE -> {
                    val isViewContains = isViewContains(
                        motionEvent.rawX.roundToInt(),
                        motionEvent.rawY.roundToInt()
                    )
                    onPressedChanged(view, isViewContains)
                    return@setOnTouchListener false
                }
            }
        }
        return@setOnTouchListener false
    }
}

fun View.isViewContains(rx: Int, ry: Int): Boolean {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    val x = location[0]
    val y = location[1]
    val w = this.width
    val h = this.height
    // Edges are inclusive, so a point at x + width still counts as inside.
    return !(rx < x || rx > x + w || ry < y || ry > y + h)
}

internal fun String?.asUri(): Uri? {
    if (this == null) return null
    return try {
        Uri.parse(this)
    } catch (e: Exception) {
        null
    }
}
