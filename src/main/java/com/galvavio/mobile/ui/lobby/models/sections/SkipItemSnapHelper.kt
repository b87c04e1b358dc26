/*
 * Snaps a horizontal list only to children at even adapter positions, picking the one whose anchor
 * point lies closest to the horizontal middle of the layout. The direction of the last fling,
 * recorded in onFling before delegating to the base class, decides which anchor point is measured.
 */
package com.galvavio.mobile.ui.lobby.models.sections

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps only to children at even adapter positions (the items; odd ones are the dividers between
 * them), so odd ones are skipped over.
 */
class SkipItemSnapHelper : PagerSnapHelper() {
    private var rightToLeft = true

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager is LinearLayoutManager) {
            val currentScroll = layoutManager.width / 2
            var snapView: View? = null
            var leastSnapDistance = Int.MAX_VALUE
            val size = layoutManager.childCount
            for (i in 0 until size) {
                val child = layoutManager.getChildAt(i)!!
                val childCurrentScroll =
                    if (rightToLeft) {
                        child.left + child.width / 2
                    } else {
                        // After a left-to-right fling the anchor moves to one third of the child's
                        // width. For example, with left 100 and width 300 the anchor is 200
                        // instead of 250, measured against a middle of 500 on a 1000-pixel-wide
                        // layout.
                        child.left + child.width / 3
                    }

                val snapDistance = abs(childCurrentScroll - currentScroll)
                // The distance is already computed, but odd positions are dropped before they can
                // win, so an odd child never becomes the snap target.
                if (layoutManager.getPosition(child) % 2 == 1) { // skip odd ones
                    continue
                }
                if (snapDistance < leastSnapDistance) {
                    leastSnapDistance = snapDistance
                    snapView = child
                }
            }
            return snapView
        }
        // Other layout managers get null, meaning no snap target is reported.
        return null
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        // Zero velocity counts as right-to-left, the same as the initial value.
        rightToLeft = velocityX <= 0

        return super.onFling(velocityX, velocityY)
    }
}
