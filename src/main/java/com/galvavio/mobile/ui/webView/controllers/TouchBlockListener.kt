/*
 * Consumes every touch event by returning true, so the view's own touch handling never runs.
 */
package com.galvavio.mobile.ui.webView.controllers

import android.view.MotionEvent
import android.view.View

class TouchBlockListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
