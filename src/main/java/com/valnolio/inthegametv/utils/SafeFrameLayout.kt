package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Canvas
import android.widget.FrameLayout
import com.valnolio.inthegametv.di.LibraryModule

/**
 * Holds the host's video view. Like SafeImageView, a failure while drawing the children is
 * swallowed.
 */
class SafeFrameLayout(context: Context) : FrameLayout(context) {

    fun setDesiredLayoutParams(params: FrameLayout.LayoutParams) {
        layoutParams = params
    }

    override fun dispatchDraw(canvas: Canvas) {
        try {
            super.dispatchDraw(canvas)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
        }
    }
}
