package com.valnolio.inthegametv.utils

import android.graphics.Rect
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.TextView

object TextViewUtils {

    /**
     * Keep the returned listener, because unregistering needs that same instance.
     */
    fun TextView.registerAutoMaxLinesListener(): OnGlobalLayoutListener {
        val listener = this.globalTextViewLayoutListener()
        this.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun TextView.unregisterAutoMaxLinesListener(listener: OnGlobalLayoutListener) {
        this.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }

    // Limits maxLines to the number of lines that fit into the view's height
    private fun TextView.globalTextViewLayoutListener(): OnGlobalLayoutListener {
        // Runs on every global layout pass, so maxLines follows size changes.
        return OnGlobalLayoutListener {
            if (this != null) {
                val r = Rect()
                getLineBounds(0, r)
                val heightOfLine = r.bottom - r.top
                val textViewHeight = height
                // For example, a height of 300 with a line of 40 gives 7 lines. When the line
                // height is 0, the height in pixels is used as-is.
                val lines = if (heightOfLine != 0) textViewHeight / heightOfLine else textViewHeight
                // Setting maxLines asks for a new layout, so only a change is set.
                if (maxLines != lines) maxLines = lines
            }
        }
    }
}
