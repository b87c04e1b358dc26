/*
 * Turns raw touches on a view into taps and four-way swipes, which it reports to a SwipeListener.
 * A down event stores the anchor point, and the up event compares the release point with it.
 * Vertical movement beyond minDistance takes priority over horizontal movement. A smaller movement
 * counts as a tap only inside the listener's tap area and outside every restricted area. The
 * anchor fields carry state from the down event to the up event, so an up without a preceding down
 * uses stale anchors.
 */
package com.valnolio.inthegametv.utils

import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import kotlin.math.abs
import kotlin.ranges.ClosedFloatingPointRange

class SwipeGestureListener(
    private val listener: SwipeListener,
    private val minDistance: Int = DEFAULT_SWIPE_MIN_DISTANCE,
) : OnTouchListener {

    private var anchorX = 0f
    private var anchorY = 0f

    /**
     * Edges count as inside, since the ranges are closed.
     */
    private fun isNotInRestrictedArea(x: Float, y: Float): Boolean {
        listener.getRestrictedAreas().forEach {
            if (it.xRange.contains(x) && it.yRange.contains(y)) {
                return false
            }
        }
        return true
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val screeWidth = listener.getTapAreaWidth()
                val screeHeight = listener.getTapAreaHeight()
                anchorX = event.x
                anchorY = event.y
                // A down inside the tap area also calls performClick at once, and returns its
                // result instead of true.
                if (anchorX < screeWidth && anchorY < screeHeight && isNotInRestrictedArea(
                        anchorX,
                        anchorY
                    )
                ) {
                    return view.performClick()
                }
            }

            MotionEvent.ACTION_UP -> {
                // With the default of 200, a move from y 100 to y 350 is 250, so this is a
                // downward swipe even if x also moved far.
                if (abs(event.y - anchorY) > minDistance) {
                    if (event.y > anchorY) {
                        listener.onSwipeDown()
                    } else {
                        listener.onSwipeUp()
                    }
                } else if (abs(event.x - anchorX) > minDistance) {
                    if (event.x > anchorX) {
                        listener.onSwipeRight()
                    } else {
                        listener.onSwipeLeft()
                    }
                } else {
                    val screeWidth = listener.getTapAreaWidth()
                    val screeHeight = listener.getTapAreaHeight()
                    if (anchorX < screeWidth && anchorY < screeHeight && isNotInRestrictedArea(
                            anchorX,
                            anchorY
                        )
                    ) {
                        listener.onTap()
                    }
                }
            }

            else -> return view.performClick()
        }
        return true
    }

    data class RestrictedArea(val xRange: ClosedFloatingPointRange<Float>, val yRange: ClosedFloatingPointRange<Float>)

    companion object {
        internal const val DEFAULT_SWIPE_MIN_DISTANCE = 200
    }
}
