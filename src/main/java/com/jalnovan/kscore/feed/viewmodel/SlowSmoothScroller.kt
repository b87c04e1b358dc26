/*
 * Smooth scroller whose scroll time for each distance is the base LinearSmoothScroller time,
 * capped at 75 ms.
 */
package com.jalnovan.kscore.feed.viewmodel

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.LinearSmoothScroller

import kotlin.math.min

/**
 * Caps the scroll duration at 75 ms
 */
class SlowSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateTimeForScrolling(dx: Int): Int {
        Log.d("scrollSpeed", "calculateTimeForScrolling: ${super.calculateTimeForScrolling(dx)}")
        // For example, a base time of 120 ms gives 75, and 40 stays 40.
        return min(75, super.calculateTimeForScrolling(dx))
    }
}
