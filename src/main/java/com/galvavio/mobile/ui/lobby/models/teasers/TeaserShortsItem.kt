/*
 * Holds one short-video teaser in a horizontal list. Binding shows the title and poster, and
 * playVideo lazily adds a player view to the container and prepares a muted, autoplaying item. The
 * poster fades out once the player reports ready, and stopVideoAndReport fades it back, ends
 * playback with a reason and drops the player. The holder owns ksPlayerView: playVideo reuses an
 * existing one, while stopVideoAndReport clears the reference and empties the container, so the
 * next playVideo builds a fresh view.
 */
package com.galvavio.mobile.ui.lobby.models.teasers

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.reports.ShortsSliderReportType
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONObject

class TeaserShortsItem(itemView: View) : CustomRecyclerViewHolder(itemView) {

    private val shortsFrameLayout: ConstraintLayout = itemView.findViewById(R.id.shorts_frame_layout)
    private val ksPlayerViewContainer: FrameLayout = itemView.findViewById(R.id.ksPlayerViewContainer)
    private val posterImage: ImageView = itemView.findViewById(R.id.poster_image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private var ksPlayerView: KsPlayerView? = null

    init {
        setItemWidth()
    }

    private fun setItemWidth() {
        val screenWidth = itemView.resources.displayMetrics.widthPixels
        // The width is taken once, at construction, from the current screen width. For example,
        // 1080 pixels gives 1080 × 0.615 = 664.2, truncated to 664.
        val targetItemWidth = (screenWidth * 0.615).toInt()
        val params = shortsFrameLayout.layoutParams
        params.width = targetItemWidth
        shortsFrameLayout.layoutParams = params
    }

    fun bindShort(item: ShortUiItem, onClicked: ((ShortUiItem) -> Unit)?) {
        title.text = item.title
        // A recycled holder may still carry a poster faded out by earlier playback, so full
        // opacity and visibility are restored on every bind.
        posterImage.alpha = 1f
        posterImage.visibility = View.VISIBLE
        Glide.with(posterImage.context)
            .load(item.thumbnail)
            .centerCrop()
            .into(posterImage)
        // The listener is replaced on each bind. A null onClicked makes taps do nothing.
        itemView.setOnClickListener {
            onClicked?.invoke(item)
        }
    }

    fun playVideo(shortItem: ShortUiItem) {
        // The player view is created only when none is held, so repeated calls prepare new items
        // on the same view.
        if (ksPlayerView == null) {
            val context = ksPlayerViewContainer.context!!
            val newPlayerView = KsPlayerView(context)
            ksPlayerView = newPlayerView
            ksPlayerViewContainer.addView(newPlayerView)
        }

        ksPlayerView?.let {
            val ksPlayItem = KsPlayItem()
            val domoPlayJson = shortItem.domoPlayJson
            // A missing or unparsable JSON string falls back to an empty object, so prepare always
            // receives a domoPlay value.
            val domoPlay = if (domoPlayJson == null) {
                JSONObject()
            } else {
                try {
                    JSONObject(domoPlayJson)
                } catch (ex: Exception) {
                    JSONObject()
                }
            }
            ksPlayItem.domoPlay = domoPlay
            ksPlayItem.playerState = PlayerState.teaser
            ksPlayItem.mute = true
            ksPlayItem.itemType = ItemType.SHORT
            ksPlayItem.numberOfViews = 2
            ksPlayItem.withAds = false
            ksPlayItem.useController = false
            ksPlayItem.url = shortItem.videoUrl
            ksPlayItem.overlays = false
            ksPlayItem.resizeMode = 4
            ksPlayItem.playWhenReady = true

            it.prepare(ksPlayItem, object : PlayerCallback {
                override fun onPlayerReady() {
                    posterImage.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .start()
                    // The field is re-read here because stopVideoAndReport may have nulled it
                    // before this callback arrives. Play is requested only if playback has not
                    // already started.
                    val currentPlayerView = ksPlayerView
                    if (currentPlayerView != null && !currentPlayerView.isPlaying) {
                        currentPlayerView.play(
                            ActionReport.none,
                            ReasonReport.none,
                        )
                    }
                }

                // The remaining callbacks are left empty, so errors, progress and finish events
                // cause no change in this holder.
                override fun onInitialized() {
                }

                override fun onPlayerFinish(nextEpisodeExists: Boolean) {
                }

                override fun onContentPlayingChanged(isPlaying: Boolean) {
                }

                override fun onLog(log: String) {
                }

                override fun onProgress(progress: Int) {
                }

                override fun onProgress(progress: Long) {
                }

                override fun onCreditTime() {
                }

                override fun onPauseForAds() {
                }

                override fun onResumeAfterAds() {
                }

                override fun onLoop() {
                }

                override fun onStopWatchingTime() {
                }

                override fun onCancel() {
                }

                override fun onError(messageType: Int, showMessage: Boolean) {
                }

                override fun onControlsVisibilityChange(visibility: Int) {
                }

                override fun showLoader() {
                }

                override fun onPosterLoaded() {
                }

                override fun onPlayerClick(data: Bundle) {
                }

            })
        }
    }

    fun stopVideoAndReport(reportType: ShortsSliderReportType) {
        // The poster fades back in only if it had been faded, fully or partly, by onPlayerReady.
        if (posterImage.alpha < 1f) {
            posterImage.animate()
                .alpha(1f)
                .setDuration(300)
                .start()
        }
        ksPlayerView?.let {
            // killPlayer is called only while the player is playing or loading. TAB_CLICKED and
            // ITEM_CLICKED both report the user reason.
            if (it.isPlaying || it.isLoading) {
                when(reportType) {
                    ShortsSliderReportType.SCROLL -> it.killPlayer(
                        actionReport = ActionReport.pause,
                        reasonReport = ReasonReport.scroll,
                        killPlayerListener = {})
                    ShortsSliderReportType.SWIPE -> it.killPlayer(
                        actionReport = ActionReport.pause,
                        reasonReport = ReasonReport.swipe,
                        killPlayerListener = {})
                    ShortsSliderReportType.APP_BACKGROUND -> it.killPlayer(
                        actionReport = ActionReport.pause,
                        reasonReport = ReasonReport.appBackground,
                        killPlayerListener = {})
                    ShortsSliderReportType.TAB_CLICKED -> it.killPlayer(
                        actionReport = ActionReport.pause,
                        reasonReport = ReasonReport.user,
                        killPlayerListener = {})
                    ShortsSliderReportType.ITEM_CLICKED -> it.killPlayer(
                        actionReport = ActionReport.pause,
                        reasonReport = ReasonReport.user,
                        killPlayerListener = {})
                }
            }
            // The reference is cleared even when killPlayer was skipped.
            ksPlayerView = null
        }
        // The container is emptied even when no player view was held.
        ksPlayerViewContainer.removeAllViews()
    }

    /**
     * Nothing happens here when scrolling settles.
     */
    override fun onScrollStateIdle() {

    }
}
