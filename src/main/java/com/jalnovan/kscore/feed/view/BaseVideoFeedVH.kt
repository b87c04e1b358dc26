/*
 * Video feed cell. bind loads the poster with Glide and fills a reused KsPlayItem. onAttach
 * prepares KsPlayerView with this holder as its PlayerCallback, and onDetach kills the player.
 * Player callbacks set the poster's alpha and start or stop the base progress loop. pause, stop
 * and onLoop save the position through callBacks.onSave. A GestureDetector on clickArea sends
 * single taps to play/pause and double taps to an open hook. log collects timestamped prepare,
 * fetch and ready entries and hands them to KsCoreManager once the player is ready.
 */
package com.jalnovan.kscore.feed.view

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.BaseVideoFeedBinding
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

open class BaseVideoFeedVH(rootView: View, private val callBacks: BaseFeedCallBacks) :
    BaseFeedVH<FeedItem>(rootView), PlayerCallback {

    override var feedItem: FeedItem? = null
    val baseFeedContainerBinding = BaseVideoFeedBinding.inflate(
        LayoutInflater.from(itemView.context),
        itemView as ViewGroup,
        false
    )
    /**
     * log is cleared by prepare, onAttach and onDetach. onLog appends fetch entries, and
     * onPlayerReady appends the ready line and sends the whole string.
     */
    var log = ""
    protected val normalSpeed = 1.0f
    /**
     * Read once from config when the holder is constructed.
     */
    protected val fastSpeed = KsCoreConfig.params.feedFastSpeed
    /**
     * One item per holder, reused across binds; bind overwrites url, domoPlay, playerIndex and
     * speed.
     */
    val ksplayItem = KsPlayItem(
        itemType = ItemType.SHORT,
        playerState = PlayerState.full_screen
    )

    private var gestureDetector: GestureDetector

    init {
        (itemView as? ViewGroup)?.addView(baseFeedContainerBinding.root, 0)
        gestureDetector = GestureDetector(
            itemView.context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    Log.d("BaseVideoFeedVH.kt", "Single tap detect.")
                    onSingleClickAreaClicked()
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    Log.d("BaseVideoFeedVH.kt", "Double tap detect.")
                    onDoubleClickAreaClicked()
                    return true
                }
            }
        )
        // Returning true consumes every touch, so the detector receives full down/up sequences.
        // onSingleTapConfirmed waits out the double-tap timeout, so a double tap does not also
        // toggle playback.
        clickArea.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
    }


    val poster: ImageView
        get() = baseFeedContainerBinding.poster
    val ksPlayerView: KsPlayerView
        get() = baseFeedContainerBinding.ksPlayerView
    /**
     * Subclasses may override this, but init reads it during construction, so an override must not
     * depend on subclass fields that are not yet initialized.
     */
    open val clickArea: View
        get() = baseFeedContainerBinding.clickArea

    fun isPlayerIdle(): Boolean {
        // 1 is the player's idle playback state
        return ksPlayerView.playbackState == 1
    }

    override fun bind(feedItem: BaseFeedItem) {
        this.feedItem = (feedItem as FeedItem)
        Glide.with(poster.context).load(this.feedItem?.firstFrameImage)
            .into(poster)
        poster.alpha = 1f
        // !! throws NullPointerException when the item has no video or no URL.
        ksplayItem.url = this.feedItem?.video?.videoUrl!!
        // A null or malformed domoPlay string becomes an empty JSONObject instead of failing bind.
        ksplayItem.domoPlay =
            try {
                JSONObject((feedItem as FeedItem).video.domoPlay)
            } catch (e: Exception) {
                JSONObject()
            }
        ksplayItem.playerIndex = absoluteAdapterPosition
        // Taking the speed from callBacks makes new cells start at the feed's current speed.
        ksplayItem.speed = callBacks.getCurrentSpeed()
    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {

    }

    override fun prepare() {
        Log.d(
            "checkFeed",
            "FeedItemVH prepare: position = ${layoutPosition} | playback state = ${ksPlayerView.playbackState} | ks state = ${ksPlayerView.ksPlayerState}"
        )

        // prepare always starts from 0; any saved progress is not used here.
        ksplayItem.seekTo = 0

        log = ""
        log += "${getTimeString(System.currentTimeMillis())} prepare; ${ksplayItem.url};"

        ksPlayerView.prepare(
            ksplayItem,
            this
        )
    }

    override fun play() {
        ksplayItem.playWhenReady = true
        ksPlayerView.play()
    }

    override fun pause(reasonReport: ReasonReport, playWhenReady: Boolean) {

        Log.d("checkDoubleReport", "pause position = ${absoluteAdapterPosition}")

        ksplayItem.playWhenReady = playWhenReady
        // The position is saved before the player pauses.
        saveToDB()
        // A player that is not playing still gets a pause, but with none action and reason, so the
        // caller's reason is reported only for a real playing-to-paused change.
        if (ksPlayerView.isPlaying) {
            ksPlayerView.pause(reasonReport = reasonReport) {}
        } else {
            ksPlayerView.pause(ActionReport.none, ReasonReport.none)
        }
    }

    override fun stop(reasonReport: ReasonReport) {
        saveToDB()
        poster.alpha = 1f
        // The same rule applies here: the given reason is passed only if the player was playing.
        ksPlayerView.killPlayer(
            reasonReport = if (ksPlayerView.isPlaying) reasonReport else ReasonReport.none
        ) {}
    }

    open fun onDoubleClickAreaClicked() {

    }

    override fun onSingleClickAreaClicked() {
        // Taps are ignored until the player is ready.
        if (ksPlayerView.playerReady) {
            if (ksPlayerView.isPlaying) {
                pause(ReasonReport.user, false)
            } else {
                play()
            }
        }
    }

    open fun shouldSave(): Boolean {
        return true
    }

    private fun saveToDB() {
        if (shouldSave())
            // Sends a copy whose progress is the player position as Int; the bound feedItem itself
            // is not changed.
            feedItem?.let { callBacks.onSave(it.copy(progress = ksPlayerView.position.toInt())) }
    }

    override fun onRecycled() {

    }

    override fun onAttach() {
        // The poster stays opaque until onPlayerReady or playback hides it.
        prepare()
        poster.alpha = 1f
        log = ""
    }

    override fun onDetach() {
        // Detaching kills the player with no reported reason.
        stop(ReasonReport.none)
        log = ""
    }

    override fun reportAutoSwipe() {
        // Pauses with the autoSwipe reason whether or not the player is playing.
        ksPlayerView.pause(ActionReport.pause, ReasonReport.autoSwipe)
    }

    override fun shouldStartProgress(): Boolean {
        return true
    }

    override fun onTimerTick() {

    }

    protected fun togglePlaybackSpeed() {
        val currentSpeed = callBacks.getCurrentSpeed()
        // Only exactly 1.0f switches to fastSpeed; any other value, fast or custom, returns to
        // 1.0f.
        val newSpeed = if (currentSpeed == normalSpeed) fastSpeed else normalSpeed
        ksPlayerView.setPlayerSpeed(newSpeed)
        // The callback records the new speed, which later binds read back through getCurrentSpeed.
        callBacks.onPlaybackSpeedChanged(newSpeed)
    }

    override fun onInitialized() {
        super.onInitialized()

    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        log += "${getTimeString(System.currentTimeMillis())} ready; ${getName()}; ${ksPlayerView.duration / 1000}\n"
        KsCoreManager.logPlayerEvent(
            absoluteAdapterPosition,
            mapOf(
                "" to log
            )
        )
        // Hides the poster once the first frame can show.
        poster.alpha = 0f
    }

    override fun onPlayerClick(data: Bundle) {
        super.onPlayerClick(data)

    }

    override fun onPosterLoaded() {
        super.onPosterLoaded()

    }

    override fun showLoader() {
        super.showLoader()

    }

    override fun onControlsVisibilityChange(visibility: Int) {
        super.onControlsVisibilityChange(visibility)

    }

    override fun onError(code: Int, isFatal: Boolean) {
        super.onError(code, isFatal)

    }

    private fun getTimeString(time: Long): String {
        val formatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("Asia/Jerusalem")
        return formatter.format(time)
    }

    private fun getName(): String {
        return try {
            // Takes the second-to-last path segment and cuts it at its last "_". For
            // /a/clip_42/master.m3u8, index 1 gives "clip_42", which becomes "clip". With a single
            // segment the index is -1, so the result is empty. If parsing throws, the raw URL is
            // returned.
            Uri.parse(ksplayItem.url).pathSegments.getOrNull(
                Uri.parse(ksplayItem.url).pathSegments.lastIndex - 1
            ).orEmpty().substringBeforeLast("_")
        } catch (e: Exception) {
            return ksplayItem.url
        }
    }

    override fun onStopWatchingTime() {
        super.onStopWatchingTime()
    }

    override fun onCreditTime() {
        super.onCreditTime()
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        super.onContentPlayingChanged(isPlaying)
        if (isPlaying) {
            // Playing state drives the base loop: onPlay may start ticks, and onPause always stops
            // them.
            poster.alpha = 0f
            onPlay()
        } else
            onPause()
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
    }

    override fun onProgress(progress: Long) {
        super.onProgress(progress)
    }

    override fun onPlayerFinish(isEOF: Boolean) {
        super.onPlayerFinish(isEOF)

    }

    override fun onLog(log: String) {
        // Entries are separated by semicolons, not newlines.
        this.log += "${getTimeString(System.currentTimeMillis())} fetched; ${log};"
    }

    override fun onLoop() {
        // Progress is saved at each loop of the video.
        saveToDB()
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onResumeAfterAds() {
        super.onResumeAfterAds()
    }

    override fun onPauseForAds() {
        super.onPauseForAds()
    }
}
