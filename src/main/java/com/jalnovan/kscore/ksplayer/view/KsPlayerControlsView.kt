/*
 * A FrameLayout overlay that sits between the user and a KsPlayer: it forwards play, pause, seek,
 * jump, speed, mute and EPG-swap requests to the player, and reports most of them through the
 * player's reportsRepository first. Assigning ksPlayer registers the view for player callbacks, so
 * onPlayerReady, onInitialized and the progress hooks arrive here. Show and hide fade the alpha
 * over 300 ms. The alpha value is the visibility state, and blockChildren keeps touches away from
 * child views while the controls are hidden. A delayed Runnable auto-hides the controls, a
 * CountDownTimer tells the player when an ad pause has run out, and a lazily built
 * ThumbnailManager supplies seek previews.
 */
package com.jalnovan.kscore.ksplayer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ThumbnailManagerCallbacks
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.ksplayer.helpers.managers.ThumbnailManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist

@Suppress("LeakingThis")
open class KsPlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ThumbnailManagerCallbacks, PlayerCallback {

    // TIMERS & CALLBACK REFERENCES
    var countDownTimer: CountDownTimer? = null
    /**
     * Kept as one instance so that cancelHideControlsTimer can remove exactly the callback that
     * startHideControlsTimer posted, since removeCallbacks matches by identity.
     */
    private val hideRunnable = Runnable { hideController() }
    /**
     * The setter calls addPlayerListener only on the new value. Nothing is called on the previous
     * player, and assigning null only clears the field.
     */
    var ksPlayer: KsPlayer? = null
        set(value) {
            field = value
            value?.addPlayerListener(this)
        }

    /**
     * Built on first use by initThumbnail or getThumbnail, with this view as its callbacks, so
     * ThumbnailManager's onLazyInitCounter calls land here.
     */
    private val thumbnailManager by lazy { ThumbnailManager(context, this) }

    /**
     * Raised by ThumbnailManager through onLazyInitCounter, passed back to it on each
     * getThumbnail, and reset to 0 by clearSeek.
     */
    var lazyInitCounter = 0
        private set
    /**
     * Read by onInterceptTouchEvent. hideController sets it only when its fade ends, and
     * showController clears it before its fade starts.
     */
    var blockChildren = false // set to true when the controls are hidden
    /**
     * Gates whether setVisibility broadcasts changes to the player callbacks.
     */
    private var shouldCallOnVisibilityChange = false
    /**
     * Holds milliseconds. It stays -1 when there is no credit point (set in init and by
     * calculateCreditTime).
     */
    var creditTime: Int = 0
        private set

    val fullyWatched: Boolean
        get() {
            return if (playerIsNotNull) {
                val posPlayed: Long = this.contentPosition
                // A creditTime of -1 or 0 never falls in the range, so only a positive credit
                // point counts. For example, creditTime 5000 and position 6000 give true.
                val stopByCreditTime: Boolean = creditTime.toLong() in 1L..posPlayed
                // 4 is the player's ended state
                val endEpg = this.playbackState == 4
                (stopByCreditTime || endEpg)
            } else false
        }

    /**
     * Subclasses can return false to stop startHideControlsTimer from scheduling any auto-hide.
     */
    open val canStartControlsHidingTimer: Boolean
        get() = true

    /**
     * Only an alpha of exactly 1.0 counts, so during a fade in either direction the controls
     * report as not visible.
     */
    open val isControlVisible: Boolean
        get() = alpha == 1.0f

    /**
     * Runs after the field initializers, so creditTime here overrides the 0 above and stays -1
     * until onPlayerReady computes it.
     */
    init {
        shouldCallOnVisibilityChange = true
        id = R.id.ksPlayerControlView
        keepScreenOn = true
        setVisibilityListener()
        setClickListener()
        creditTime = -1
    }

    // INTERNAL
    protected val playerIsNull get() = ksPlayer == null
    protected val playerIsNotNull get() = !playerIsNull

    /**
     * This accessor and the ones below fall back to 0, false or null when no player is attached,
     * so subclasses can read them without null checks.
     */
    protected val contentPosition: Long
        get() = ksPlayer?.contentPosition ?: 0L

    protected val positionUTC: Long
        get() = ksPlayer?.positionUTC ?: 0L

    protected val ksContentPosition: Long
        get() = ksPlayer?.ksContentPosition ?: 0L

    protected val ksContentPositionInSeconds: Long
        get() = ksPlayer?.ksContentPositionInSeconds ?: 0

    protected val ksContentDuration: Int
        get() = ksPlayer?.ksContentDuration ?: 0

    protected val contentDuration: Long
        get() = ksPlayer?.contentDuration ?: 0L

    protected val dvrStartTimeUTC: Long
        get() = ksPlayer?.dvrStartTimeUTC ?: 0

    protected val dvrEndTimeUTC: Long
        get() = ksPlayer?.dvrEndTimeUTC ?: 0

    protected val lastKeyStroke: Long
        get() = ksPlayer?.lastKeyStroke ?: 0

    protected val playbackState: Int?
        get() = ksPlayer?.playbackState

    protected val ksPlayerState: KsPlayerState?
        get() = ksPlayer?.ksPlayerState

    protected val isPlaying: Boolean
        get() = ksPlayer?.isPlaying ?: false

    // time unset when there is no player
    protected val currentLiveOffset: Long
        get() = ksPlayer?.currentLiveOffset ?: -9223372036854775807L

    protected val isLive: Boolean
        get() = ksPlayer?.isLive ?: false

    protected val hasProgramDateTime: Boolean
        get() = ksPlayer?.hasProgramDateTime ?: false

    protected val playlist: Playlist?
        get() = ksPlayer?.playlist

    protected val epg: Epg?
        get() = ksPlayer?.epg

    protected val ksPlayItem: KsPlayItem?
        get() = ksPlayer?.ksPlayItem

    protected val adsPolicy: VideoAdsPolicy?
        get() = ksPlayer?.adsPolicy

    /**
     * A report is sent only for dvrBack, as a resume. Any other reason resumes playback without a
     * report.
     */
    protected fun play(reasonReport: ReasonReport = ReasonReport.user) {
        if (reasonReport == ReasonReport.dvrBack)
            ksPlayer?.apply {
                this.reportsRepository.reportPlay(PlayerReportParams(), playlist, ksPlayItem,
                                                  ActionReport.resume, reasonReport)
            }

        ksPlayer?.ksPlay()
    }

    /**
     * The report goes out before the player's pause() is called. Both steps are skipped when no
     * player is attached.
     */
    protected fun pause(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport) {
        if (playerIsNull) return

        ksPlayer?.apply {
            reportsRepository.reportPlay(PlayerReportParams(),
                                         playlist, ksPlayItem,
                                         actionReport, reasonReport)
            pause()
        }
    }

    /**
     * Reports the given action, pause by default, then stops through ksStop. The null check above
     * makes the !! safe to reach.
     */
    protected fun stop(action: ActionReport = ActionReport.pause, reasonReport: ReasonReport) {
        if (playerIsNull) return

        ksPlayer!!.apply {
            reportsRepository.reportPlay(PlayerReportParams(),
                                         playlist, ksPlayItem,
                                         action, reasonReport)
            ksStop()
        }
    }

    /**
     * The default action follows the sign of seconds: 0 gives none, positive gives SkipForward and
     * negative gives SkipBackward. The report position is the target in ms: at 120 s with seconds
     * = 10 it reports 130000. A zero jump can still report when a reason is given, but it never
     * seeks.
     */
    fun jump(seconds: Int = 0,
             actionReport: ActionReport = when {
                 (seconds == 0) -> ActionReport.none
                 (seconds in 0..Int.MAX_VALUE) -> ActionReport.SkipForward
                 else -> ActionReport.SkipBackward
             },
             reasonReport: ReasonReport = ReasonReport.user) {
        if ((actionReport != ActionReport.none || reasonReport != ReasonReport.none)
            && (actionReport != ActionReport.resume)) {
            ksPlayer?.apply {
                this.reportsRepository.reportPlay(
                    PlayerReportParams((ksContentPositionInSeconds + seconds).times(1000)),
                    playlist, ksPlayItem,
                    actionReport, reasonReport)
            }
        }
        if (seconds != 0) ksPlayer?.jump(seconds)
    }

    /**
     * With the default action resume, no report is sent. Otherwise the raw position is reported as
     * given, and the utc flag tells the player how to read it.
     */
    protected fun ksSeekTo(position: Long, utc: Boolean = false, actionReport: ActionReport = ActionReport.resume,
                           reasonReport: ReasonReport = ReasonReport.dvr) {
        if ((actionReport != ActionReport.none || reasonReport != ReasonReport.none)
            && (actionReport != ActionReport.resume)) {
            ksPlayer?.apply {
                this.reportsRepository.reportPlay(PlayerReportParams(position), playlist, ksPlayItem, actionReport,
                                                  reasonReport)
            }
        }
        ksPlayer?.ksSeekTo(position, utc)
    }

    protected fun setSpeed(speed: Float) {
        ksPlayer?.setSpeed(speed)
    }

    /**
     * Reports live_rt when joining live and startover when restarting the programme, then
     * delegates the swap to the player.
     */
    protected fun swapEpg(epgItem: EpgItem, watchLive: Boolean) {
        ksPlayer?.apply {
            reportsRepository.reportPlay(PlayerReportParams(),
                                         playlist, ksPlayItem,
                                         if (watchLive) ActionReport.live_rt else ActionReport.startover,
                                         ReasonReport.user)
            swapEpg(epgItem, watchLive)
        }
    }

    /**
     * The result is the pixel offset inside the bar's padded width. For example, position 30,
     * duration 120 and a content width of 400 give 100. A duration of 0 makes the float division
     * yield Infinity or NaN.
     */
    protected fun getScrubberPosition(timeBar: View, position: Long, duration: Long): Float {
        val scrubberPositionOnScreen: Float =
            position.toFloat() / duration *
                    (timeBar.right - timeBar.left - timeBar.paddingLeft - timeBar.paddingRight)
        Log.d("scrubberPosition", "scrubberPositionOnScreen = $scrubberPositionOnScreen")
        return scrubberPositionOnScreen
    }

    /**
     * get position of the progressBar thumb
     */
    protected fun getProgressBarScrubberPosition(progressBar: ProgressBar, seek: Int = 0): Float {
        // Adds the pending seek offset to the current progress and uses max as the duration,
        // giving the thumb position the bar would have after the seek.
        return getScrubberPosition(progressBar,
                                   seek.toLong() + progressBar.progress,
                                   progressBar.max.toLong())
    }

    protected fun toggleMute() {
        // Only a volume of exactly 0f counts as muted. With no player the comparison fails, and
        // mute() does nothing through the safe call.
        if (ksPlayer?.volume == 0f) {
            unMute()
        } else {
            mute()
        }
    }

    protected fun mute() {
        ksPlayer?.mute()
    }

    protected fun unMute() {
        ksPlayer?.unMute()
    }

    protected fun initThumbnail() = thumbnailManager.init(ksPlayer)

    protected fun getThumbnail(position: Long, isFfw: Boolean) {
        // The counter is passed on so ThumbnailManager can match this request against the
        // initialisation count it has reported.
        thumbnailManager.getThumbnail(position,
                                      isFfw,
                                      lazyInitCounter)
    }

    override fun onLazyInitCounter() {
        lazyInitCounter++
    }

    protected fun setPlayerClick(data: Bundle) {
        // Any exception from a callback is swallowed, and because it escapes forEach, the
        // callbacks after it in the list are not called.
        try {
            ksPlayer?.playerCallbacks?.forEach { callback -> callback.onPlayerClick(data) }
        } catch (e: Exception) {
        }
    }

    protected open fun clearSeek() {
        // Subclasses that override this should keep the reset, so the next seek starts with a zero
        // counter.
        lazyInitCounter = 0
    }

    /**
     * Has an effect only when the direct parent is a KsPlayerView.
     */
    protected open fun onAppEnteredBackground() {
        (parent as? KsPlayerView)?.showEndView = true
    }


    /*############################################################################
	#################################RealTime ###################################
	############################################################################*/
    open fun onKsDuration(maxProgress: Int) {}

    override fun onProgress(progress: Int) {

    }

    override fun onProgress(progress: Long) {}

    /**
     * Credit time is computed before onKsDuration, so subclasses that read creditTime there see
     * the new value.
     */
    override fun onPlayerReady() {
        calculateCreditTime()
        onKsDuration(ksPlayer?.ksContentDuration ?: 0)
    }

    /**
     * Non-VOD or missing items get -1. For VOD, the gap is the duration minus creditsTime in ms,
     * with seconds truncated. The gap must be positive and at least autoNextEpisodeDur. For
     * example, 3000000 ms of content with creditsTime 60 gives a gap of 2940000 and, if that
     * passes the check, a creditTime of 60000.
     */
    private fun calculateCreditTime() {
        creditTime =
            if (ksPlayer?.ksPlayItem?.itemType != ItemType.VOD) -1
            else (contentDuration - (ksPlayer?.playlist?.creditsTime ?: 0f).toLong() * 1000).let { creditTimeDif ->
                if (creditTimeDif > 0 && creditTimeDif >= KsCoreConfig.params.autoNextEpisodeDur)
                    (ksPlayer!!.playlist!!.creditsTime * 1000).toInt()
                else -1
            }
    }

    /**
     * The player's initialisation triggers the thumbnail setup.
     */
    override fun onInitialized() {
        initThumbnail()
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {}

    override fun onCreditTime() {}

    open fun onPauseAdDismissed() {}

    /*############################################################################
	#################################LVisibilityListener ###################################
	############################################################################*/

    fun setVisibilityListener() {
        shouldCallOnVisibilityChange = true
    }

    fun removeVisibilityListener() {
        shouldCallOnVisibilityChange = false
    }

    private fun setVisibilityChanged(visibility: Int) {
        ksPlayer?.playerCallbacks?.forEach { callback -> callback.onControlsVisibilityChange(visibility) }
    }

    fun cancel() {
        ksPlayer?.apply {
            playerCallbacks?.forEach { callback -> callback.onCancel() }
        }
    }

    // WRAPPER METHODS FOR THE COUNTDOWN TIMER AND ADS
    fun stopAdPauseTimer() {
        // Cancels any running countdown and drops the reference, so a later startTimer starts
        // fresh.
        countDownTimer?.cancel()
        countDownTimer = null
        println("Timer stopped.")
    }

    fun startTimer(duration: Long) {
        countDownTimer?.cancel()
        // Any earlier countdown is cancelled first, so only one runs. Ticks every 3000 ms only log
        // the remaining time.
        countDownTimer = object : CountDownTimer(duration, 3000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = "Seconds remaining: ${millisUntilFinished / 1000}"
                println(seconds)
            }

            override fun onFinish() {
                println("Timer finished.")
                // The reference is cleared before the player is notified, so code reached through
                // onTimerFinished sees no active timer.
                countDownTimer = null
                ksPlayer?.onTimerFinished()
            }
        }
        countDownTimer?.start()
    }

    override fun setVisibility(visibility: Int) {
        // The old value is read before super changes it, so setting the same visibility again
        // sends no callback.
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        if (shouldCallOnVisibilityChange && visibility != oldVisibility) {
            setVisibilityChanged(visibility)
        }
    }

    open fun showController() {
        if (!this.isControlVisible) {
            // Touches are unblocked before the fade starts, so children react during the 300 ms
            // animation. Callbacks receive VISIBLE only when the fade ends.
            blockChildren = false
            animate().alpha(1.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    alpha = 1.0f
                    setVisibilityChanged(View.VISIBLE)
                }
            })
        }
    }

    open fun hideController() {
        if (this.isControlVisible) {
            // blockChildren stays false until the fade ends, so touches still reach children
            // during the 300 ms fade-out.
            animate().alpha(0.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    alpha = 0.0f
                    blockChildren = true
                    setVisibilityChanged(View.INVISIBLE)
                }
            })
        }
    }

    fun startHideControlsTimer() {
        // Any pending hide is removed first, so repeated calls push the hide back instead of
        // queuing several. Live content uses its own delay from the config.
        if (canStartControlsHidingTimer) {
            cancelHideControlsTimer()
            val delay =
                if (isLive) KsCoreConfig.params.autoHideLiveControlsDuration
                else KsCoreConfig.params.autoHideControlsDuration
            postDelayed(hideRunnable, delay.toLong())
        }
    }

    fun cancelHideControlsTimer() {
        // handler is null while the view is detached, and then nothing is removed.
        handler?.removeCallbacks(hideRunnable)
    }

    private fun setClickListener() {
        // A tap on the view toggles the controls. Hiding also cancels the pending auto-hide, and
        // showing schedules a new one.
        setOnClickListener {
            if (this.isControlVisible) {
                cancelHideControlsTimer()
                hideController()
            } else {
                showController()
                startHideControlsTimer()
            }
        }
    }

    /**
     * Prevents users from interacting with the interface when the controls are hidden.
     *
     * @param ev The touch event.
     * @return true if the event should be blocked, otherwise false.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepting sends the whole gesture to this view's own touch handling, so a tap on
        // hidden controls reaches the click listener and shows them instead of hitting a child.
        if (blockChildren) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
