package com.jalnovan.kscore.feed.viewmodel

import android.content.Context

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Pager snap helper that uses a scroller with a capped scroll duration
 */
class SlowPagerSnapHelper(private val context: Context): PagerSnapHelper() {
    /**
     * Every snap gets a fresh SlowSmoothScroller, whatever the layoutManager.
     */
    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        return SlowSmoothScroller(context)
    }
}
