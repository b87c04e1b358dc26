/*
 * Binds a native video ad into a feed item view and turns the ad SDK's video lifecycle callbacks
 * into ad reports. bind resets the local playback state and calls prepare, which attaches the ad's
 * media content to the MediaView and registers callbacks that update playbackState before running
 * onVideoStart, onPlay, onPause or onVideoEnd. Reporting state lives on the AdFeedItem as the
 * lastActionReported and lastReasonReported pair. pause, stop and onFinishExit only record a
 * reason through pauseAndReport, and the lifecycle handlers later read that pair, send it through
 * callBacks.onAdReport and sometimes clear it. A click area toggles play and pause, and a touch
 * listener keeps horizontal drags from counting as clicks.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.libraries.ads.mobile.sdk.common.VideoController
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.BaseAdFeedBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.AdFeedCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

open class BaseAdFeedVH(
    rootView: View,
    private val callBacks: BaseFeedCallBacks
) : BaseFeedVH<AdFeedItem>(rootView), AdFeedCallback {

    /**
     * Stays null until bind runs, so every getter below falls back to a default until then.
     */
    override var feedItem: AdFeedItem? = null

    private enum class PlaybackState { UNKNOWN, PLAYING, PAUSED, ENDED }
    /**
     * Changed only by the video lifecycle callbacks registered in prepare, and reset to UNKNOWN in
     * bind.
     */
    private var playbackState: PlaybackState = PlaybackState.UNKNOWN

    /**
     * The inflated layout goes in at child index 0 of itemView, so it sits beneath any views a
     * subclass has already placed there.
     */
    val baseFeedContainerBinding: BaseAdFeedBinding =
        BaseAdFeedBinding.inflate(LayoutInflater.from(itemView.context), itemView as ViewGroup, false)
            .also { (itemView as? ViewGroup)?.addView(it.root, 0) }

    val poster: ImageView
        get() = baseFeedContainerBinding.poster

    val mediaView: MediaView
        get() = baseFeedContainerBinding.feedAdView

    /**
     * Counts completed views of this ad, incremented in onVideoEnd; it is 0 when no item is bound.
     */
    val sequenceViewNum: Int
        get() = feedItem?.sequenceViewNum ?: 0

    val lastReasonReported: ReasonReport
        get() = feedItem?.lastReasonReported ?: ReasonReport.none
    val lastActionReported: ActionReport
        get() = feedItem?.lastActionReported ?: ActionReport.none

    val flachText: String
        get() {
            val ad_label = baseFeedContainerBinding.root.context.getString(R.string.ad_label)
            // Falls back to the ad_label string both when the ad has no FlachText asset and when
            // that asset is empty.
            return feedItem?.ad?.getText("FlachText")?.let {
                if (it.isNotEmpty()) it.toString() else ad_label
            } ?: ad_label
        }

    val isPlayerIdle: Boolean
        get() = playbackState == PlaybackState.UNKNOWN

    val isPlaying: Boolean
        get() = playbackState == PlaybackState.PLAYING

    val isPaused: Boolean
        get() = playbackState == PlaybackState.PAUSED

    /**
     * Becomes true once any lifecycle callback has fired, and ENDED counts too, so a finished ad
     * still reacts to clicks.
     */
    val didLoad: Boolean
        get() = playbackState != PlaybackState.UNKNOWN


    init {
        baseFeedContainerBinding.clickArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.d("OnTouchListener", "click")
                onSingleClickAreaClicked()
            }
        })
        baseFeedContainerBinding.clickArea.setOnTouchListener(object : View.OnTouchListener {

            // Pixels of horizontal travel between down and release beyond which the gesture is
            // treated as a drag rather than a tap.
            val threshold = 10

            var initialX = 0f

            // consumes the release when the finger moved horizontally beyond the threshold
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        Log.d("OnTouchListener", "ACTION_DOWN: " + event.x)
                        initialX = Math.abs(event.x)
                    }

                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        val delta = Math.abs(event.x - initialX)
                        Log.d("OnTouchListener", "ACTION_UP: " + event.x + " | delta = " + delta)
                        // Returning true here stops the view's own touch handling, so the click
                        // listener never fires. For example, down at x=100 and up at x=115 gives a
                        // delta of 15, which is over 10, so no click happens; up at x=105 gives 5,
                        // and the click goes through.
                        if (Math.abs(delta) > threshold) {
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {
    }

    override fun bind(feedItem: BaseFeedItem) {
        // The cast throws if a non-ad item reaches this holder.
        this.feedItem = feedItem as AdFeedItem
        this.feedItem?.playerIndex = absoluteAdapterPosition
        // Resetting here means didLoad stays false until the new ad's callbacks report playback.
        playbackState = PlaybackState.UNKNOWN
        Log.d("didLoad", "didLoad: " + didLoad)
        poster.alpha = 0f
        prepare()
        poster.setImageWithTag("POSTER_IMAGE")
        // The poster becomes visible again when no lifecycle callback has moved the state off
        // UNKNOWN during prepare.
        if(!didLoad) poster.alpha = 1f
    }

    override fun prepare() {
        val aspectRatio = feedItem?.ad?.mediaContent?.aspectRatio
        Log.d("checkRatio", "BaseAdFeedVH prepare: aspectRatio = " + aspectRatio)
        Log.d("checkFeed", "BaseAdFeedVH prepare: position = " + layoutPosition + " | playback state = " + playbackState )
        feedItem?.ad?.mediaContent?.let {
            mediaView.mediaContent = it
        }

        // Each callback sets playbackState before delegating, so isPlaying and the other state
        // getters already show the new state inside the handler.
        mediaView.mediaContent?.videoController?.setVideoLifecycleCallbacks(object :
            VideoController.VideoLifecycleCallbacks() {
            override fun onVideoStart() {
                playbackState = PlaybackState.PLAYING
                this@BaseAdFeedVH.onVideoStart()
            }

            override fun onVideoPlay() {
                playbackState = PlaybackState.PLAYING
                this@BaseAdFeedVH.onPlay()
            }

            override fun onVideoPause() {
                playbackState = PlaybackState.PAUSED
                this@BaseAdFeedVH.onPause()
            }

            override fun onVideoEnd() {
                playbackState = PlaybackState.ENDED
                this@BaseAdFeedVH.onVideoEnd()
            }
            override fun onVideoMute(isMuted: Boolean) {
                this@BaseAdFeedVH.onVideoMute(isMuted)
            }
        })
    }
    override fun shouldStartProgress(): Boolean = true

    override fun onAttach() {
    }

    override fun play() {
        Log.d("returnBug", "BaseAdFeedVH play: ")
        val isPlaying = isPlaying
        Log.d("checkAdPlay", "BaseAdFeedVH play: isPlaying = " + isPlaying + " | podIndex = " + (feedItem?.index))
    }

    /**
     * Only records a reason for the next pause report through pauseAndReport; it does not pause
     * the video controller itself.
     */
    override fun pause(reasonReport: ReasonReport, playWhenReady: Boolean) {
        Log.d("videoAdLifeCycle", "pause")
        val isPlaying = isPlaying
        val lastActionReported = lastActionReported
        val podIndex = feedItem?.index
        Log.d("checkAdPlay", "BaseAdFeedVH pause: isPlaying = " + isPlaying + " | reasonReport = " + reasonReport + " | lastActionReported = " + lastActionReported + " | podIndex = " + podIndex)
        pauseAndReport(reasonReport)
    }

    override fun stop(reasonReport: ReasonReport) {
        Log.d("videoAdLifeCycle", "stop")
        val isPlaying = isPlaying
        val lastActionReported = lastActionReported
        val podIndex = feedItem?.index
        Log.d("checkAdPlay", "BaseAdFeedVH stop: isPlaying = " + isPlaying + " | reasonReport = " + reasonReport + " | lastActionReported = " + lastActionReported + " | podIndex = " + podIndex)
        pauseAndReport(reasonReport)
    }

    /**
     * With ReasonReport.none, pauseAndReport stores nothing.
     */
    override fun onDetach() {
        Log.d("checkAdPlay", "**** BaseAdFeedVH: stop from onDetach")
        stop(ReasonReport.none)
    }

    override fun onRecycled() {
    }

    override fun onTimerTick() {
        val progress = mediaView.mediaContent?.currentTime ?: 0f
        // canScroll is only ever set to true here. For example, with bumperSkipTime 5 and a
        // currentTime of 5.2, the item becomes scrollable and stays that way.
        if (progress >= KsCoreConfig.params.bumperSkipTime)
            feedItem?.canScroll = true
    }

    override fun onSingleClickAreaClicked() {
        // play/pause logic
        if (didLoad) {
            if (isPlaying) {
                Log.d("checkAdPlay", "**** BaseAdFeedVH: pause from click area")
                // pause runs while playbackState is still PLAYING, which pauseAndReport needs
                // before it stores the user reason that onPause then reports.
                pause(ReasonReport.user, false)
                mediaView.mediaContent?.videoController?.pause()
            } else {
                Log.d("checkAdPlay", "**** BaseAdFeedVH: play from click area")
                // Also taken when the ad has ENDED or is PAUSED, so a tap restarts or resumes it.
                play()
                mediaView.mediaContent?.videoController?.play()
            }
        }
    }

    override fun onFinishExit() {
        super.onFinishExit()
        Log.d("checkAdPlay", "**** BaseAdFeedVH: pause from onFinishExit")
        // Stores the swipe reason only if the ad is playing and no pause is already pending.
        pause(ReasonReport.swipe, false)
    }

    override fun onVideoMute(isMute: Boolean) {
    }

    override fun onVideoStart() {
        Log.d("onAdReport", "onVideoStart: sequenceViewNum = " + sequenceViewNum)
    }
    override fun onPlay() {
        super.onPlay()
        val isPlaying = isPlaying
        val podIndex = feedItem?.index
        Log.d("checkAdPlay", "BaseAdFeedVH onPlay: isPlaying = " + isPlaying + " | podIndex = " + podIndex)

        // reports video play/resume
        Log.d("onAdReport", "onPlay: sequenceViewNum = " + sequenceViewNum + " , " + feedItem?.ad?.mediaContent?.currentTime.toString())
        // Fades the poster out on the view's message queue so the video shows through once
        // playback starts.
        mediaView.post { poster.animate().alpha(0f).setDuration(200).start() }

        // reportAutoSwipe has already sent a pause for this item, so play reports stay suppressed
        // while that pair remains.
        if(lastActionReported == ActionReport.pause && lastReasonReported == ReasonReport.autoSwipe) return

        // A fresh run (nothing reported, or the last report was complete) counts as adStart; any
        // other state counts as a resume. For example, after a user pause the report becomes
        // resume with reason user.
        val nextActionReport = when {
            lastActionReported == ActionReport.complete -> ActionReport.adStart
            lastActionReported == ActionReport.none -> ActionReport.adStart
            else -> ActionReport.resume
        }

        val nextReasonReport =
            when {
                nextActionReport == ActionReport.adStart -> ReasonReport.none
                else -> lastReasonReported
            }
        // The pair is set only for the duration of the report and then cleared, so the next play
        // without a pause between reads none and reports adStart.
        feedItem?.let {
            it.lastActionReported = nextActionReport
            it.lastReasonReported = nextReasonReport
            callBacks.onAdReport(it, baseFeedContainerBinding.root.context)
            it.lastActionReported = ActionReport.none
            it.lastReasonReported = ReasonReport.none
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("videoAdLifeCycle", "onVideoPause")
        // reports video pause

        if(lastActionReported == ActionReport.pause && lastReasonReported == ReasonReport.autoSwipe) return
            // The pair is not cleared after this report. That leaves pause pending for onPlay to
            // turn into resume, and it keeps pauseAndReport from overwriting the reason.
            feedItem?.let {
                it.lastActionReported = ActionReport.pause
                callBacks.onAdReport(it, baseFeedContainerBinding.root.context)
            }
    }

    override fun onVideoEnd() {
        // reports video complete
        Log.d("onAdReport", "onVideoEnd")
        feedItem?.let {
            it.lastActionReported = ActionReport.complete
            it.lastReasonReported = ReasonReport.none
            callBacks.onAdReport(it, baseFeedContainerBinding.root.context)
            // The increment comes after the report, so the complete event carries the number of
            // the view that just finished.
            it.sequenceViewNum++;
        }

        Log.d("checkAdPlay", "**** BaseAdFeedVH: play from onVideoEnd")
        // Restarts the ad. Because the last action is now complete, the next onPlay reports
        // adStart again.
        mediaView.mediaContent?.videoController?.play()
    }

    /**
     * Source priority is an image drawable, then an image uri, then a non-blank text asset for the
     * same tag used as a URL. With none of them the view is hidden, and with no bound item nothing
     * changes.
     */
    fun ImageView.setImageWithTag(tag: String) {
        feedItem?.let {
            val drawable = it.ad.getImage(tag)?.drawable
            val uri = it.ad.getImage(tag)?.uri
            val url = it.ad.getText(tag)
            when {
                drawable != null -> {
                    Log.d("videoAdLifeCycle", "Drawable image")
                    setImageDrawable(drawable)
                    visibility = View.VISIBLE
                }
                uri != null -> {
                    Log.d("videoAdLifeCycle", "Uri Drawable")
                    Glide.with(poster.context).load(uri).into(poster)
                    visibility = View.VISIBLE
                }
                !url.isNullOrBlank() -> {
                    Log.d("videoAdLifeCycle", "Url Drawable")
                    Glide.with(poster.context).load(url).into(poster)
                    visibility = View.VISIBLE
                }
                else -> {
                    Log.d("videoAdLifeCycle", "no image")
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reports a pause immediately and leaves the pair set. Play and pause reports stay suppressed
     * until onVideoEnd overwrites it.
     */
    override fun reportAutoSwipe() {
        feedItem?.let {
            it.lastReasonReported = ReasonReport.autoSwipe
            it.lastActionReported = ActionReport.pause
            callBacks.onAdReport(it, baseFeedContainerBinding.root.context)
        }
    }
    /**
     * Sends no report itself. It only stores the reason that the next onPause reports.
     */
    fun pauseAndReport(reasonReport: ReasonReport) {
        // All three must hold: a real reason, no pause already recorded, and active playback. A
        // second pause therefore cannot replace the first reason.
        if (reasonReport != ReasonReport.none
            && lastActionReported != ActionReport.pause
            && isPlaying) {
            Log.d("onAdReport", "pauseAndReport | isPlaying = " + isPlaying)
            feedItem?.lastReasonReported = reasonReport
        }
    }
}
