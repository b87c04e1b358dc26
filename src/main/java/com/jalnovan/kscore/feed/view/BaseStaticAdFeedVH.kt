/*
 * Holds a static ad in the feed. Binding stores the StaticAdFeedItem and its adapter position, and
 * adContainer exposes the inflated layout's feedAdContainer. Every playback, lifecycle, tap and
 * tick hook here does nothing.
 */
package com.jalnovan.kscore.feed.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalnovan.kscore.databinding.BaseStaticAdFeedBinding
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.StaticAdFeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

open class BaseStaticAdFeedVH(rootView: View, private val callBacks: BaseFeedCallBacks) :
    BaseFeedVH<StaticAdFeedItem>(rootView) {

    override var feedItem: StaticAdFeedItem? = null
    /**
     * Inflated with itemView as parent for layout params, but with attachToRoot false, so this
     * class does not add it to itemView.
     */
    val baseFeedContainerBinding =
        BaseStaticAdFeedBinding.inflate(
            LayoutInflater.from(itemView.context),
            itemView as ViewGroup,
            false
        )

    override fun bind(feedItem: BaseFeedItem) {
        // The cast throws ClassCastException for any other BaseFeedItem subtype.
        this.feedItem = (feedItem as StaticAdFeedItem)
        // absoluteAdapterPosition is RecyclerView.NO_POSITION (-1) if the holder is not tied to an
        // adapter position at bind time.
        this.feedItem?.playerIndex = absoluteAdapterPosition
    }

    override fun onRecycled() {

    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {

    }

    override fun prepare() {

    }

    override fun play() {

    }

    override fun pause(reasonReport: ReasonReport, playWhenReady: Boolean) {

    }

    override fun stop(reasonReport: ReasonReport) {

    }

    val adContainer: FrameLayout
        get() {
            return baseFeedContainerBinding.feedAdContainer
        }

    override fun onAttach() {

    }

    override fun onDetach() {

    }

    override fun onSingleClickAreaClicked() {

    }

    override fun onTimerTick() {

    }

    /**
     * Returning true lets onPlay start the tick loop, although onTimerTick here is empty.
     */
    override fun shouldStartProgress(): Boolean {
        return true
    }


}
