/*
 * Defines the common contract for feed view holders. Subclasses supply binding, the player
 * lifecycle and per-tick work, and the base class runs a progress loop on the main thread. onPlay
 * starts the loop only when shouldStartProgress agrees, and onPause cancels it. Each tick calls
 * onTimerTick and then reposts itself after 10 ms. onFinishEnter starts playback through the
 * subclass's play().
 */
package com.jalnovan.kscore.feed.view

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

/**
 * T ties feedItem to one concrete BaseFeedItem subtype for each subclass.
 */
abstract class BaseFeedVH<T : BaseFeedItem>(rootView: View) : RecyclerView.ViewHolder(rootView) {
    /**
     * The Handler is bound to the main looper, so ticks run on the UI thread whichever thread
     * starts the loop.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the tick that is currently scheduled, or null when no loop runs; stopProgress needs
     * this same reference to cancel it.
     */
    protected var progressRunnable: Runnable? = null

    abstract var feedItem: T?

    open fun reportAutoSwipe() {}

    open fun onFinishEnter() {
        Log.d("checkAdPlay", "**** BaseFeedVH: play from onFinishEnter")
        play()
    }

    open fun onFinishExit() {
    }

    fun isFullyVisible(): Boolean {
        val rect = Rect()
        // Get the visible area of the root view in global coordinates
        val canGetRect = itemView.getGlobalVisibleRect(rect)
        // Compare the visible height to the full height of the root view
        val canSee = rect.height() == itemView.height
        // getGlobalVisibleRect returns false when no part of the view is on screen. A clipped view
        // reports a smaller height: a 1920-tall view showing 1200 gives false. Width is never
        // compared.
        val isFullyVisible = canGetRect && canSee
        Log.d("isVideoVisible", "root height = ${itemView.height} visible height = ${rect.height()} | canGetRect = $canGetRect | isFullyVisible = $isFullyVisible")
        return isFullyVisible
    }

    abstract fun bind(feedItem: BaseFeedItem)

    //UI functions
    abstract fun handleVolume(isMute: Boolean, shouldReport: Boolean = false)

    abstract fun onRecycled()

    //Lifecycle functions
    abstract fun prepare()

    abstract fun play()

    abstract fun pause(reasonReport: ReasonReport, playWhenReady: Boolean)

    abstract fun stop(reasonReport: ReasonReport)

    abstract fun onAttach()

    abstract fun onDetach()

    abstract fun onTimerTick()

    abstract fun onSingleClickAreaClicked()


    open fun onPause() {
        stopProgress()
    }

    open fun onPlay() {
        if (shouldStartProgress())
            startProgress()
    }

    abstract fun shouldStartProgress(): Boolean

    fun startProgress() {
        // Cancelling first means repeated calls replace the loop rather than run two loops side by
        // side.
        stopProgress()
        progressRunnable = object : Runnable {
            override fun run() {
                onTimerTick()
                // The runnable reposts itself, so the loop ends only when removeCallbacks is given
                // this exact instance.
                progressHandler.postDelayed(this, 10)
            }
        }
        progressRunnable?.let { progressHandler.post(it) }
    }

    fun stopProgress() {
        progressRunnable?.let { progressHandler.removeCallbacks(it) }
        progressRunnable = null
    }

    fun isScrolling(): Boolean {
        // When the parent is not a RecyclerView, scrollState is null, matches neither constant,
        // and the method returns false.
        val parentRecyclerView =
            itemView.parent as? RecyclerView
        return parentRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_DRAGGING ||
                parentRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_SETTLING
    }
}
