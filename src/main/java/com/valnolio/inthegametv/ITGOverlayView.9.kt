package com.valnolio.inthegametv

import android.view.KeyEvent
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SwipeListener
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import kotlinx.coroutines.withContext

class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {

    companion object

    val anyFocusableInteraction: Boolean
        get() = flexiController.isFlexiFocusable()

    /* View Key events management */
    fun isKeyEventConsumable(event: KeyEvent?): Boolean {
        // Always takes the non-Compose key path, because the mode flag is left at its default.
        return handleKeyEventIfNeeded(event)
    }

    /**
     * Determines if there is active content being presented.
     */
    val isPresentingContent: Boolean
        get() {
            // A failing controller query counts as "no content", so callers never see the
            // exception; the stack trace prints only when library logs are enabled.
            return try {
                flexiController.hasFlexi
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
                false
            }
        }

    var listener: ITGOverlayListener? = null

    /**
     * Closes the currently presented flexi, if any.
     */
    fun closeFlexi() {
        // Close failures are swallowed in the same way, so calling this with nothing presented or
        // after teardown never throws.
        try {
            flexiController.closeCurrentFlexi()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Swipes are accepted as a SwipeListener but ignored by this view.
     */
    override fun onSwipeRight() {
    }

    override fun onSwipeDown() {
    }

    override fun onSwipeLeft() {
    }

    override fun onSwipeUp() {
    }

    interface ITGOverlayListener {

        /**
         * Called when a channel information has been fetched
         *
         * @param streamUrl The url of the stream that was fetched
         */
        fun channelInfoDidLoad(streamUrl: String?) {
        }

        /**
         * Returns the video aspect ratio
         *
         * @return The video aspect ratio
         */
        fun overlayRequestedVideoAspectRatio(): Float?

        /**
         * Returns the video duration
         *
         * @return The video duration
         */
        fun overlayRequestedVideoDuration(): Long {
            // Hosts that don't override this report a duration of 0.
            return 0
        }

        /**
         * Pause the video
         */
        fun itgRequestedVideoPause()

        /**
         * Resume the video
         */
        fun itgRequestedVideoPlay()

        /**
         * Requested change video to new time
         */
        fun itgRequestedVideoTime() {
        }

        /**
         * Called when the video state should change, optionally at a certain time in ms.
         *
         * @param time The new time of the video.
         */
        fun itgRequestedVideoStateChange(state: ITGPlayerState, time: Long? = null)

        /**
         * Called when the video resize mode should be changed to fit the screen
         *
         * @param fit If the video should be fit to the screen.
         */
        fun overlayRequestedResizeMode(fit: Boolean) {
        }

        fun overlayRequestedResetResizeMode() {
        }

        fun overlayDidTapVideo() {
        }

        /**
         * Called when the video rect should be changed
         */
        fun overlayWillChangeVideoRect(rect: VideoRect, animationDuration: Long) {
        }

        /**
         * Called when the video rect should be reset
         */
        fun overlayWillResetVideoRect(animationDuration: Long) {
        }

        /**
         * Called when the video sound level should be changed.
         */
        fun itgRequestedVideoSoundLevel(level: Float?) {
        }

        /**
         * Called when the overlay presented content.
         *
         * @param content The content that was presented
         */
        fun overlayDidPresentContent(content: ITGContent) {
        }

        /**
         * Called when the overlay did end presenting content.
         *
         * @param content The content that is no longer presented
         */
        fun overlayDidEndPresentingContent(content: ITGContent) {
        }

        /**
         * Called when the user area of the overlay is clicked
         */
        fun overlayClickedUserArea() {
        }

        /**
         * Called when the itg sends a deeplink
         */
        fun itgReceivedDeeplink(link: String) {
        }

        /**
         * Called when the itg requests focus
         */
        fun itgRequestedFocus(focusRequired: Boolean) {
        }

        fun itgWillPresentAd(event: ITGAdEvent) {
        }

        fun itgDidFinishPresentingAd(event: ITGAdEvent) {
        }

        /** Called when an analytic event has been processed */
        fun itgDidProcessAnalyticEvent(info: AnalyticsEventSnapshot) {
        }

        fun itgRequestedVideoRectChange(videoRect: VideoRect?, duration: Long){}
    }

    enum class ITGPlayerState {
        PLAY,
        PAUSE
    }

    /**
     * Ad fields default to zero and CONTENT, so a plain content state needs only duration, time
     * and status.
     */
    data class ITGVideoState(
        val duration: Long,
        val videoTime: Long,
        val videoStatus: ITGVideoStatus,
        val visibleContent: ITGVisibleContent = ITGVisibleContent.CONTENT,
        val adDuration: Long = 0L,
        val adTime: Long = 0L,
        val adId: String = ""
    )

    enum class ITGVideoStatus {
        PLAYING,
        PAUSED
    }

    enum class ITGVisibleContent {
        AD,
        CONTENT
    }

    /**
     * Wrapper class for ad data
     */
    data class ITGAdEvent(val duration: Double,
                          val videoRect: VideoRect?,
                          val adType: String,
                          val isInteractive: Boolean,
                          val flexiObject: Map<String, Any>)

    private suspend fun injectFlexiInternal(flexiJson: String, url: String, duration: Long?) {
        /**
         * The flexi controller is only touched on the library's main dispatcher, so injection
         * suspends the caller until that switch and the injection finish.
         */
        withContext(LibraryModule.mainITGDispatcher) {
            flexiController.injectFlexi(flexiJson, url, duration)
        }
    }

    fun handleKeyEventIfNeeded(event: KeyEvent?, isComposeUIMode: Boolean = false): Boolean {
        // Any failure in key handling reports the event as not consumed, so the key falls through
        // to the host's own handling instead of being lost.
        return try {
            val consumed: Boolean = keyController.handleKeyEventIfNeeded(event, isComposeUIMode)
            // The identity hash tells overlay instances apart in the log when more than one view
            // is alive.
            Logger.d(
                this@ITGOverlayView.javaClass.simpleName,
                "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n" +
                        " handleKeyEventIfNeeded event=$event,\n" +
                        "isComposeMode=$isComposeUIMode,\n" +
                        "consumed=$consumed"
            )
            consumed
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }

    internal suspend fun processMediaMetadata(channelDetails: Schedule) =
        runSuspendIfMainThreadIsHealthy {
            listener?.channelInfoDidLoad(channelDetails.streamUrl)
        }

    internal suspend fun redirectUrl(customUrl: String) =
        runSuspendIfMainThreadIsHealthy {
            listener?.itgReceivedDeeplink(customUrl)
        }

    internal suspend fun changeSound(soundLevel: Float) =
        runSuspendIfMainThreadIsHealthy {
            listener?.itgRequestedVideoSoundLevel(soundLevel)
        }

    internal suspend fun undoChangeSound() =
        runSuspendIfMainThreadIsHealthy {
            // A null level is what undoes an earlier changeSound, unlike the explicit level sent
            // there.
            listener?.itgRequestedVideoSoundLevel(null)
        }

    internal suspend fun resizeVideoRect(flexiVideoRect: FlexiVideoRect, objectFit: Boolean, duration: Long) =
        runSuspendIfMainThreadIsHealthy {
            // The new rect is announced before the resize mode, so the fit setting is applied to
            // the changed rect.
            listener?.overlayWillChangeVideoRect(flexiVideoRect.toVideoRect(), duration)
            listener?.overlayRequestedResizeMode(objectFit)
        }

    internal suspend fun undoResizeVideoRect(duration: Long) =
        runSuspendIfMainThreadIsHealthy {
            // The duration should match the one given to resizeVideoRect so the reset animates
            // over the same time.
            listener?.overlayWillResetVideoRect(duration)
        }
}
