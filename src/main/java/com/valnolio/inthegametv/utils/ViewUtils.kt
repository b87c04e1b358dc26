/*
 * Reads a view's on-screen x or y from getLocationOnScreen, using a fresh two-element array per
 * call.
 */
package com.valnolio.inthegametv.utils

import android.view.View

object ViewUtils {

    fun locationOnScreenX(view: View): Int = IntArray(2).also { view.getLocationOnScreen(it) }[0]

    fun locationOnScreenY(view: View): Int = IntArray(2).also { view.getLocationOnScreen(it) }[1]
}
