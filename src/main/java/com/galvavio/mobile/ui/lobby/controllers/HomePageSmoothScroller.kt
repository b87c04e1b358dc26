package com.galvavio.mobile.ui.lobby.controllers

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A LinearSmoothScroller with a fixed, faster scroll speed.
 */
class HomePageSmoothScroller(context: Context) : LinearSmoothScroller(context) {

  /**
   * Sets the scroll speed based on display metrics.
   *
   * @param displayMetrics The metrics of the display.
   * @return The time in milliseconds to scroll one pixel.
   */
  override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
    // This gives ten milliseconds per inch at any density. For example, at 420 dpi each pixel
    // takes 10/420 ≈ 0.024 ms, so 1000 px take about 24 ms.
    return 10f / displayMetrics.densityDpi
  }
}
