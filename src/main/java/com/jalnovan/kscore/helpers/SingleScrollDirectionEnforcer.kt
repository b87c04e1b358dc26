/*
 * The touch listener records where a touch went down and how far it has moved, and it never
 * intercepts the touch. The scroll listener, on the switch from idle to dragging, compares that
 * movement with the axes the layout manager scrolls and stops the scroll when the movement runs
 * mostly across the list.
 */
package com.jalnovan.kscore.helpers

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

fun RecyclerView.enforceSingleScrollDirection() {
    // A single instance has to serve both listeners, because the scroll check reads the offsets
    // that the touch callbacks write.
    val enforcer = SingleScrollDirectionEnforcer()
    addOnItemTouchListener(enforcer)
    addOnScrollListener(enforcer)
}

/**
 * Stops a drag that starts across the list's own scroll direction, so a list scrolls along one
 * axis at a time.
 */
class SingleScrollDirectionEnforcer : RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var downX = 0f
    private var downY = 0f
    private var dx = 0f
    private var dy = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            // Offsets stop updating once dragging starts, so they keep the movement that began the
            // drag.
            MotionEvent.ACTION_MOVE -> if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                dx = e.x - downX
                dy = e.y - downY
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val oldState = scrollState
        scrollState = newState
        val layoutManager = recyclerView.layoutManager ?: return
        if (oldState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // For example, a vertical list with dx = 30 and dy = 10 counts as a drag across the
            // list, so it is stopped.
            val acrossVertical = layoutManager.canScrollVertically() && abs(dx) > abs(dy)
            val acrossHorizontal = layoutManager.canScrollHorizontally() && abs(dy) > abs(dx)
            if (acrossVertical || acrossHorizontal) recyclerView.stopScroll()
        }
    }
}
