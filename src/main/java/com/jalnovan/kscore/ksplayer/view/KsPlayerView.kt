/*
 * Wraps a content player (KsPlayer) and an optional AdPlayer in one FrameLayout as the callback
 * hub for both: it updates overlays, loader, controls and render surfaces, sends reports through
 * ksPlayer.reportsRepository and forwards events to the caller's playerCallback or
 * adPlayerCallback. The expected order is prepare, then onInitialized, which builds the controls
 * view and, unless the ads policy is NO_ADS, an AdPlayer, then onPlayerReady, which either
 * requests ads or starts content. During an ad pod, rendering moves to the ads texture view and
 * back, and the content aspect ratio is held until the pod ends. killPlayer releases both players;
 * prepare rebuilds a released one.
 */
package com.jalnovan.kscore.ksplayer.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.KsPlayerViewBinding
import com.jalnovan.kscore.helpers.AdIdGenerator
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.itg.CustomITGPlaybackComponent
import com.jalnovan.kscore.itg.ItgListener
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.AdPlayer
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerState
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KillPlayerListener
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.PlayerHttpResponseCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ReportListener
import com.jalnovan.kscore.ksplayer.helpers.TimerCallback
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.user.UserManager
import com.valnolio.inthegametv.integration.ITGPlaybackComponent

import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The fourth constructor parameter is only a fallback id: init applies it when the view was
 * created without an id, for example from code rather than XML with android:id.
 */
class KsPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val ksPlayerId: Int = R.id.ksPlayerView
) : FrameLayout(context, attrs, defStyleAttr), PlayerCallback, AdPlayerCallback,
    TimerCallback {

    /**
     * Inflated with attachToParent = true, so the layout's children are added directly under this
     * FrameLayout before the init block runs, which lets init use binding for the surface and
     * loader.
     */
    private val binding: KsPlayerViewBinding = KsPlayerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Last non-zero width/height ratio reported by the content player. 0 means none seen yet. Ads
     * may resize the surface, so onContentResumeRequested reapplies this value when a pod ends.
     */
    private var contentRatio: Float = 0f

    /**
     * Built by reflection in onInitialized from the class registered for the item type. It stays
     * null when no class is registered or construction fails, so every control helper below uses
     * safe calls and does nothing without it.
     */
    var ksPlayerControlsView: KsPlayerControlsView? = null

    internal lateinit var ksPlayer: KsPlayer

    private var playerCallback: PlayerCallback? = null
    private var adPlayerCallback: AdPlayerCallback? = null

    internal var adPlayer: AdPlayer? = null

    /**
     * Held weakly so this view does not keep the listener alive. It is told when the player is
     * initialized and when it is killed.
     */
    private var itgListener: WeakReference<ItgListener>? = null
    /**
     * Set in onContentPauseRequested and cleared in onContentResumeRequested, so it is true only
     * while an ad pod holds the content paused. isPreroll depends on it.
     */
    private var isPodActive: Boolean = false

    /**
     * Whichever SurfaceView or TextureView currently sits in surfaceViewContainer.
     * setKsPlayerSurfaceView reads it to attach the content player, including after the player is
     * re-created.
     */
    private var currentSurfaceView: View? = null

    /**
     * One-shot listener: after the first layout pass that follows setting a poster, it unregisters
     * itself and reports onPosterLoaded to the caller.
     */
    private val imageOverLayObserver = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.d("checkPoster", "setImageOverlay: onDraw ")
            binding.imageOverlay.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            playerCallback?.onPosterLoaded()
        }
    }

    /**
     * The content and ad players get separate listener objects so each can be removed from its own
     * player. The flag passed on tells setAspectRatio whether to store the ratio as the content
     * ratio.
     */
    private val contentVideoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            Log.d("onVideoSizeChanged", "onVideoSizeChanged Content")
            setAspectRatio(videoSize, true)
        }
    }

    private val adsVideoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            Log.d("onVideoSizeChanged", "onVideoSizeChanged Ads")
            setAspectRatio(videoSize, false)
        }
    }

    init {
        Log.d("videocheck", "KsRootView init")
        // Keeps an id given in XML. Only a view without one receives ksPlayerId.
        super.setId(if (id != View.NO_ID) id else ksPlayerId)

        // Order matters: the surface must exist in currentSurfaceView before
        // setKsPlayerSurfaceView attaches it to the newly created player.
        ksPlayer = KsPlayer(context, this)
        ksPlayer.addPlayerListener(this)
        setupSurfaceView()
        setKsPlayerSurfaceView()
        ksPlayer.player.addListener(contentVideoSizeListener)

        // Loader attributes are read as plain integers. A resource id of 0 means no loader
        // drawable, so initLoader is skipped, and a width or height of 0 keeps the loader's layout
        // size from the layout file.
        val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.KsPlayerView)
        val ksPlayerLoaderDrawableId = attributes.getResourceId(R.styleable.KsPlayerView_loader_drawable, 0)
        val ksPlayerLoaderWidth = attributes.getInt(R.styleable.KsPlayerView_loader_width, 0)
        val ksPlayerLoaderHeight = attributes.getInt(R.styleable.KsPlayerView_loader_height, 0)
        attributes.recycle()

        if (ksPlayerLoaderDrawableId > 0) {
            initLoader(ksPlayerLoaderDrawableId, ksPlayerLoaderWidth, ksPlayerLoaderHeight)
        }
    }

    // Restarts the loader animation each time it ends, so it loops.
    private inner class LoaderAnimationCallback(private val loaderDrawable: AnimatedVectorDrawable) : Animatable2.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) = loaderDrawable.start()
    }

    /**
     * Configures the view for one item and starts preparing it. It replaces both callbacks, so
     * omitting adPlayerCallback clears any earlier one, and it shows a poster when the item has an
     * image: a String is loaded as a URL, a Drawable is used directly and an Int is taken as a
     * drawable resource. A null image shows only the loader. Any exception is swallowed, so a
     * failure here leaves the view partly set up and ksPlayer.prepare may never run.
     */
    fun prepare(ksPlayItem: KsPlayItem, playerCallback: PlayerCallback?, adPlayerCallback: AdPlayerCallback? = null) {
        Log.d("videocheck", "KsRootView prepare")
        try {

            binding.surfaceContainer.resizeMode = ksPlayItem.resizeMode

            if (ksPlayItem.playerState == PlayerState.mini) {
                binding.surfaceContainer.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.mini_player_background
                    )
                )
            }

            // A released player must be rebuilt and reattached to the surface before
            // ksPlayer.prepare below can use it.
            if (ksPlayer.playerReleased) initPlayerAfterRelease()
            this.playerCallback = playerCallback
            this.adPlayerCallback = adPlayerCallback

            ksPlayItem.image?.let {
                when (it) {
                    is String -> {
                        setImageOverlay(it)
                    }

                    is Drawable -> {
                        setImageOverlay(it)
                    }

                    is Int -> {
                        // An invalid resource id, or a null drawable tripping the !!, is ignored
                        // here, and then neither a poster nor the loader is shown.
                        try {
                            setImageOverlay(ResourcesCompat.getDrawable(resources, it, null)!!)
                        } catch (_: Exception) {
                        }
                    }

                    else -> {
                        // Images of any other type are ignored, and the loader appears only when
                        // the item asks for overlays.
                        if (ksPlayItem.overlays) {
                            showLoader()
                        }
                    }
                }
            } ?: run {
                showLoader()
            }

            ksPlayer.prepare(ksPlayItem)
        } catch (_: Exception) {
        }
    }

    override fun onCreditTime() {
        super<PlayerCallback>.onCreditTime()
    }

    override fun onPosterLoaded() {
        super<PlayerCallback>.onPosterLoaded()
    }

    val volume: Float get() = ksPlayer.volume

    /**
     * Muted means an exact volume of 0f, the same test toggleMute uses.
     */
    val isMute: Boolean get() = ksPlayer.volume == 0f

    val speed: Float get() = ksPlayer.speed

    val lastKeyStroke get() = ksPlayer.lastKeyStroke

    val isPauseAdOnScreen: Boolean get() = binding.pauseAd.isVisible

    /**
     * True when either the ad player or the content player is playing.
     */
    val isPlaying: Boolean get() = adPlayer?.isPlaying() == true || ksPlayer.isPlaying

    /**
     * The ad player decides first: when it is READY and nothing plays, this is true whatever the
     * content state is. Otherwise the content player's READY state decides, so a content player
     * that is still buffering or idle reads as not paused.
     */
    val isPause: Boolean
        get() = !isPlaying && (if (adPlayer?.player?.playbackState == Player.STATE_READY) true else ksPlayer.player.playbackState == Player.STATE_READY)

    val isLoading: Boolean get() = adPlayer?.isLoading() == true || ksPlayer.isLoading

    val beforeContentReady: Boolean get() = ksPlayer.beforeContentReady

    val didInitialized: Boolean get() = ksPlayer.didInitialized

    val didReleased: Boolean get() = ksPlayer.playerReleased

    /**
     * False once adPlayer is null, which happens after killPlayer, after a fatal ad failure or
     * when the policy is NO_ADS. Otherwise any ad state other than UNSET counts as an ad.
     */
    val isAd: Boolean
        get() = if (adPlayer != null) adPlayer?.state != AdPlayerState.UNSET
        else false

    val ksPlayItem get() = ksPlayer.ksPlayItem

    val playerReady: Boolean get() = playbackState == Player.STATE_READY

    val playbackState: Int get() = ksPlayer.playbackState

    val ksPlayerState get() = ksPlayer.ksPlayerState

    val duration: Long get() = ksPlayer.contentDuration

    val ksContentDuration: Int get() = ksPlayer.ksContentDuration

    val position: Long get() = ksPlayer.ksContentPosition

    val positionUTC: Long get() = ksPlayer.positionUTC

    val positionInSeconds: Long get() = ksPlayer.ksContentPositionInSeconds

    val sequenceViewNum: Int get() = ksPlayer.sequence_view_num

    val isLive: Boolean get() = ksPlayer.isLive

    val playlist: Playlist get() = ksPlayer.playlist

    val dvrEndTimeUTC: Long get() = ksPlayer.dvrEndTimeUTC

    val epg: Epg get() = ksPlayer.epg

    val isControlVisible: Boolean get() = ksPlayerControlsView?.isControlVisible == true

    /**
     * Reflects the controls view's visibility, which enableControls and disableControls toggle. It
     * is false when no controls view exists.
     */
    val controlsEnabled: Boolean
        get() = ksPlayerControlsView?.isVisible == true

    val adUI: FrameLayout get() = binding.adUI

    private val playerNetworkManager: PlayerNetworkManager get() = ksPlayer.playerNetworkManager

    val surfaceViewContainer: FrameLayout get() = binding.surfaceViewContainer

    val videoContainer: FrameLayout get() = binding.videoBackGround

    val exoPlayer: ExoPlayer get() = ksPlayer.player

    val percent: Int get() = ksPlayer.percent

    /**
     * True only while a pod is active and the ad player reports the preroll pod index.
     */
    val isPreroll: Boolean
        get() {
            return isPodActive && adPlayer?.podIndex == AdPlayer.PodIndex.preroll
        }

    val adsPolicy: VideoAdsPolicy
        get() {
            return ksPlayer.adsPolicy
        }

    /**
     * With the default pause/none arguments and nothing playing, the players are released at once.
     * Otherwise pause runs first and the release happens in its ReportListener.onFinish. That
     * callback runs immediately when either argument is none, but for content with both set it
     * waits for the reportPlay completion. Example: killPlayer(ActionReport.pause,
     * ReasonReport.none) while playing pauses and then releases right away, because pause sees
     * reasonReport none.
     */
    fun killPlayer(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport = ReasonReport.none, killPlayerListener: KillPlayerListener) {
        Log.d("checkKillReport", "KsplayerManager killPlayer: START | thread = " + Thread.currentThread())
        Log.d("appLifecycle", "KsplayerManager killPlayer: ")
        if (actionReport == ActionReport.pause && reasonReport == ReasonReport.none && !isPlaying) {
            killPlayerRelease(this, killPlayerListener)
        } else {
            pause(actionReport, reasonReport, object : ReportListener {
                override fun onFinish() {
                    killPlayerRelease(this@KsPlayerView, killPlayerListener)
                }
            })
        }

        Log.d("checkKillReport", "KsplayerManager killPlayer: END | thread = " + Thread.currentThread())
    }

    /**
     * Teardown order: detach the ad render surface and the ad size listener, end the ad session
     * and drop adPlayer so isAd turns false, release the content player and remove its size
     * listener, then notify the ITG listener and finally the caller.
     */
    private fun killPlayerRelease(view: KsPlayerView, listener: KillPlayerListener) {
        Log.d("checkKillReport", "KsplayerManager killPlayer: release | thread = " + Thread.currentThread())
        view.removeAdPlayerRenderView()
        view.adPlayer?.player?.removeListener(view.adsVideoSizeListener)
        view.adPlayer?.endSession()
        view.adPlayer = null
        view.ksPlayer.ksRelease()

        view.ksPlayer.player.removeListener(view.contentVideoSizeListener)

        view.itgListener?.get()?.onKilled()

        listener.onKilled()
    }

    /**
     * Reports only when an action or a reason is given. During an ad the report goes against the
     * current ad. For content, resume actions are not reported. playInternally then decides
     * whether the ad or the content actually plays.
     */
    fun play(
        actionReport: ActionReport = ActionReport.none,
        reasonReport: ReasonReport = ReasonReport.none
    ) {
        if (actionReport != ActionReport.none || reasonReport != ReasonReport.none) {

            if (isAd) {
                adPlayer?.adsManager?.currentAd?.let {
                    ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, adPlayer!!.AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
                }
            } else if (actionReport != ActionReport.resume) {
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
            }
        }

        Log.d("adEventLog", "play. ad state = ${adPlayer?.state}")
        Log.d("adState", "play. ad state = ${adPlayer?.state}")
        playInternally()
    }

    fun pause(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport, reportListener: ReportListener? = null) {
        Log.d("checkKillReport", "VideoPlayerWithAdPlayback pause: START | thread = " + Thread.currentThread())

        // Captured before pausing, because after adPlayer.pause the ad no longer reads as playing
        // and an ad is only reported if it was playing.
        val isAdPlaying = adPlayer?.isPlaying() ?: false
        adPlayer?.pause()
        ksPlayer.pause()

        // If either the action or the reason is none, nothing is reported and the listener
        // finishes at once. Both players are paused in every case.
        if (actionReport == ActionReport.none || reasonReport == ReasonReport.none) {
            reportListener?.onFinish()
        } else {

            if (isAd && adPlayer != null) {
                adPlayer?.adsManager?.currentAd?.takeIf {
                    isAdPlaying
                }?.let {
                    ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, adPlayer!!.AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
                }
                reportListener?.onFinish()
            } else {
                // For content, the listener finishes only from reportPlay's completion callback,
                // so killPlayer's release waits for it.
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport, "") {
                    reportListener?.onFinish()
                }
            }
        }
    }

    /**
     * Unlike pause, this always reports, even with ActionReport.none. It then shows the poster,
     * stops content and ads, and tears down the ads manager.
     */
    fun stop(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport) {
        if (isAd && adPlayer != null) {
            adPlayer?.adsManager?.currentAd?.takeIf {
                adPlayer!!.isPlaying()
            }?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, adPlayer!!.AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
            }
        } else {
            ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
        }
        binding.imageOverlay.visibility = View.VISIBLE
        ksPlayer.stop()
        adPlayer?.apply {
            stopPlayback()
            killadsManager()
        }
        // Makes the next onPlayerReady take the first-ready path again, so ads can be requested
        // and content can start as for a fresh item.
        ksPlayer.beforeContentReady = true
    }

    /**
     * The report uses the item as it is before the swap: live_rt when switching to live, startover
     * otherwise.
     */
    fun swapEpg(epgItem: EpgItem, watchLive: Boolean) {
        ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, if (watchLive) ActionReport.live_rt else ActionReport.startover)
        ksPlayer.swapEpg(epgItem, watchLive)
    }

    fun report(
        actionReport: ActionReport = ActionReport.none,
        reasonReport: ReasonReport = ReasonReport.none
    ) {
        ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
    }

    /**
     * The loader is shown at once. With fromContent true, the current item's url is overwritten in
     * place before it is handed to CastManager, so the change stays on ksPlayer.ksPlayItem
     * afterwards.
     */
    fun cast(fromContent: Boolean) {
        showLoader()
        CastManager.getSharedInstance(context).cast(ksPlayer.ksPlayItem.also { if (fromContent) it.url = "" }, ksPlayer.ksContentPosition, ksPlayer.playlist)
    }

    /**
     * Returns the state after toggling: true means muted.
     */
    fun toggleMute(shouldReport: Boolean = false): Boolean {
        if (ksPlayer.volume == 0f) unMute(shouldReport) else mute(shouldReport)
        return ksPlayer.volume == 0f
    }

    fun mute(shouldReport: Boolean = false) {
        ksPlayer.mute()
        if (shouldReport) report(ActionReport.mute, ReasonReport.user)
    }

    fun unMute(shouldReport: Boolean = false) {
        ksPlayer.unMute()
        if (shouldReport) report(ActionReport.unmute, ReasonReport.user)
    }

    /**
     * Controls are enabled or disabled only through the controls view's visibility, which
     * controlsEnabled reads back.
     */
    fun disableControls() {
        ksPlayerControlsView?.isVisible = false
    }

    fun enableControls() {
        ksPlayerControlsView?.isVisible = true
    }

    fun showControls() {
        ksPlayerControlsView?.showController()
    }

    fun startHideControlsTimer() {
        ksPlayerControlsView?.startHideControlsTimer()
    }

    fun showControlsWithAutoHide() {
        showControls()
        startHideControlsTimer()
    }

    fun hideControls() {
        ksPlayerControlsView?.hideController()
    }

    fun ksSeekTo(position: Long, utc: Boolean = false) {
        ksPlayer.ksSeekTo(position, utc)
    }

    fun setPlayerSpeed(speed: Float) {
        ksPlayer.speed = speed
    }

    /**
     * createPlayerAndCallbacks swaps in a new ExoPlayer, so the surface must be attached again.
     * The listener is removed before it is added so it never ends up registered twice.
     */
    private fun initPlayerAfterRelease() {
        ksPlayer.createPlayerAndCallbacks(this)
        setKsPlayerSurfaceView()

        ksPlayer.player.removeListener(contentVideoSizeListener)
        ksPlayer.player.addListener(contentVideoSizeListener)
    }

    /**
     * The loader size scales with the screen width W from Utils: width = width·W/375·9/16 and
     * height = height·W/667, all in integer arithmetic. Example with W = 1080 and attributes
     * 100×100: 100·1080/375 = 288, then 288·9/16 = 162 wide, and 108000/667 = 161 high.
     */
    private fun initLoader(resId: Int, width: Int, height: Int) {
        try {
            binding.loader.also {
                if (width > 0 && height > 0) {
                    it.layoutParams.width = (width * Utils.getScreenWidth(it.context) / 375) * 9 / 16
                    it.layoutParams.height = (height * Utils.getScreenWidth(it.context) / 667)
                }
                (ResourcesCompat.getDrawable(it.resources, resId, null)).also { drawableVector ->
                    if (drawableVector is AnimatedVectorDrawable) {
                        // Animated vectors get a callback that restarts them when they end. Any
                        // other drawable is used as it is.
                        drawableVector.registerAnimationCallback(LoaderAnimationCallback(drawableVector))
                    }
                    it.setIndeterminateDrawable(drawableVector)
                }
            }
        } catch (_: Exception) {
        }

        // The loader fades in over 300 ms even when the drawable setup above failed, because
        // exceptions there are swallowed.
        binding.loader.alpha = 0f
        binding.loader.visibility = View.VISIBLE
        binding.loader.animate()?.alpha(1f)?.setDuration(300)?.start()
    }

    /**
     * Decides who plays from the ad state. READY starts the pending ad break, PAUSE resumes the
     * ad, and LOADING or PLAY do nothing so content cannot start over an ad. Any other state,
     * including UNSET or a null adPlayer, plays content.
     */
    private fun playInternally() {
        Log.d("adEventLog", "playInternally adPlayer state = ${adPlayer?.state}")
        when (adPlayer?.state) {
            AdPlayerState.READY -> adPlayer?.playAdBreak()
            AdPlayerState.PAUSE -> adPlayer?.resume()

            AdPlayerState.LOADING, AdPlayerState.PLAY -> {
            }

            else -> {
                Log.d("adEventLog", "playInternally play()")
                ksPlayer.ksPlay()
            }
        }
    }

    /**
     * Controls are enabled only when both the argument and the item's useController are true. The
     * double-tap setting is applied either way.
     */
    private fun ksUseController(useController: Boolean, useDoubleTap: Boolean = false) {
        if (useController && ksPlayer.ksPlayItem.useController) enableControls()
        else disableControls()
        setUseDoubleTap(useDoubleTap)
    }

    private fun setImageOverlay(url: String) {
        // Glide loads asynchronously and ties the request to this view. onLoadCleared does
        // nothing, so a cleared load leaves the last poster in place.
        Glide.with(this).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                try {
                    setImageOverlay(resource)
                } catch (_: Exception) {
                    showLoader()
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * Shows the poster together with the loader and re-arms the one-shot layout listener. Removing
     * it before adding keeps a single registration when posters are set repeatedly.
     */
    private fun setImageOverlay(drawable: Drawable) {
        Log.d("checkPoster", "setImageOverlay: setImageDrawable ")

        binding.imageOverlay.setImageDrawable(drawable)
        binding.imageOverlay.visibility = View.VISIBLE
        binding.imageOverlay.viewTreeObserver?.let {
            it.removeOnGlobalLayoutListener(imageOverLayObserver)
        }
        binding.imageOverlay.viewTreeObserver?.let {
            it.addOnGlobalLayoutListener(imageOverLayObserver)
        }
        showLoader()
    }

    /**
     * For PROMO, UNDEFINE and SHORT items the cast state is ignored. For other items a missing
     * cast state counts as none. Darken, cast caption, poster and loader are hidden only when not
     * casting, so during a cast they stay as they are.
     */
    private fun hideOverlays() {
        (if (ksPlayer.ksPlayItem.itemType == ItemType.PROMO || ksPlayer.ksPlayItem.itemType == ItemType.UNDEFINE || ksPlayer.ksPlayItem.itemType == ItemType.SHORT) null
        else CastManager.getSharedInstance(context).castState.value ?: PlayerCastState.none).also {
            if (it == null || it == PlayerCastState.none) {
                binding.darken.visibility = View.GONE
                binding.castCaption.visibility = View.GONE
                binding.imageOverlay.visibility = View.GONE
                binding.loader.visibility = View.GONE
            }
        }
    }
    private fun setUseDoubleTap(useDoubleTap: Boolean) {
        if (useDoubleTap) initDoubleTap(ksPlayer.ksPlayItem.jumpValueInSeconds)
        else disableDoubleTap()
    }

    /**
     * Shows the double-tap group and gives the rewind and forward areas their own gesture
     * detectors, both jumping by the same number of seconds.
     */
    private fun initDoubleTap(secondsToJump: Int = 0) {
        findViewById<Group>(R.id.doubleTap)?.apply {
            visibility = View.VISIBLE
        }
        attachViewToDoubleTapListener(findViewById(R.id.doubleTap_rew), secondsToJump)
        attachViewToDoubleTapListener(findViewById(R.id.doublTap_ffwd), secondsToJump)
    }

    /**
     * Each view gets its own detector. onDown returns true so the detector keeps receiving the
     * gesture. A confirmed single tap shows the controls with auto-hide. A double tap marks the
     * state CONTENT_SEEK and jumps forward or back by secondsToJump depending on which view was
     * tapped.
     */
    private fun attachViewToDoubleTapListener(view: View, secondsToJump: Int) {
        val detector1 = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                showControlsWithAutoHide()
                return super.onSingleTapConfirmed(event)
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                ksPlayer.ksPlayerState = KsPlayerState.CONTENT_SEEK
                if (view == findViewById<View>(R.id.doublTap_ffwd)) ksPlayer.jump(secondsToJump)
                if (view == findViewById<View>(R.id.doubleTap_rew)) ksPlayer.jump(-secondsToJump)
                return true
            }
        })

        // The listener returns the detector's result, so the touch counts as consumed only when
        // the detector handles it.
        view.setOnTouchListener { _, event ->
            detector1.onTouchEvent(event)
        }
    }

    private fun disableDoubleTap() {
        findViewById<Group>(R.id.doubleTap)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Built fresh on every read by filling the configured template's placeholders from the
     * playlist, the item and the custom params. Reading it also writes the iu to the terminal log.
     */
    private val adTag: String
        get() {
            Log.d("checkThreadError", "VideoPlayerWithAdPlayback getAdTag: thread = " + Thread.currentThread().name)
            val rawTemplate = KsCoreConfig.params.advertising.dfpAdTag.replace("%IU%", Utils.getJsonStringValue(ksPlayer.playlist.makoCatDFP, "iu")).replace("%URL%", Utils.encodeOnce(ksPlayer.playlist.videoDetails.directLink)).replace("%VID%", ksPlayer.playlist.videoDetails.vid)
                .replace("%VID_ID%", ksPlayer.playlist.videoDetails.vidId).replace("%CUST_PARAMS%", getCustParams(ksPlayer.playlist.custParams))

            // The iu is the text after the first "slotname=" up to the next "&". Example:
            // "...&slotname=ab/cd&sz=1" gives "ab/cd". If "slotname=" is missing, substringAfter
            // returns the whole template and the result runs up to its first "&".
            val iu = rawTemplate.substringAfter("slotname=").substringBefore("&")

            Log.d("terminal", "getAdTag: $iu")
            this.setTerminal("iu = $iu")

            Log.d("adTagFull", rawTemplate)
            return rawTemplate
        }

    /**
     * This fragment and the ones below are kept percent-encoded because they are appended inside
     * the already-encoded custom params value.
     */
    private val playlistSequenceViewNumForDFP: String
        get() = "%26playlistSequenceViewNum%3D${ksPlayItem.playlistSequenceViewNum}"

    /**
     * Empty when the user group is blank, so no empty parameter is added.
     */
    private val userGroup: String get() = if (UserManager.getUserGroup().isNotBlank()) "%26user_group%3D" + UserManager.getUserGroup() else ""

    /**
     * Only the three named policies add a type fragment. Any other policy adds nothing.
     */
    private val type: String
        get() = ksPlayer.adsPolicy.let {
            when (it) {
                VideoAdsPolicy.JUST_PREROLLS -> "%26type%3DJUST_PREROLLS"
                VideoAdsPolicy.JUST_MIDROLLS -> "%26type%3DJUST_MIDROLLS"
                VideoAdsPolicy.PLAYLIST -> "%26type%3DPLAYLIST"
                else -> ""
            }
        }

    /**
     * Appends in a fixed order: the KsCoreManager params with %GUID% replaced by the item's video
     * id, then type, sequence number, user group and ad id. The ad id fragment appears only once
     * adPlayer exists; onPlayerReady builds the tag after onInitialized created it.
     */
    private fun getCustParams(custParams: String): String {
        return KsCoreManager.getCustParams(custParams).replace("%GUID%", ksPlayer.ksPlayItem.videoVcmId) + type + playlistSequenceViewNumForDFP + userGroup + adId
    }

    private val adId: String get() = adPlayer?.adId?.let { "%26ad_id%3D$it" } ?: ""

    /**
     * Rebuilds per-item UI. Any previous controls view is detached from the player and removed so
     * controls never stack. A new one comes from the class registered for the item type and starts
     * transparent. An AdPlayer with a fresh id is created only when the policy allows ads, and the
     * terminal overlay is inflated only then. Finally the controls get the player and a controller
     * mode, and the caller and ITG listener are notified.
     */
    override fun onInitialized() {
        Log.d("videocheck", "KsRootView onInitialized. itemType = ${ksPlayer.ksPlayItem.itemType}")
        ksPlayerControlsView?.let {
            it.ksPlayer?.removePlayerListener(it)
            it.ksPlayer = null
            removeView(it)
        }

        (KsCoreManager.layouts[ksPlayer.ksPlayItem.itemType] as Class<KsPlayerControlsView>?)?.also {
            val controls = try {
                createControls(it)
            } catch (_: Exception) {
                null
            }
            ksPlayerControlsView = controls
            if (controls != null) {
                controls.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                controls.setTag(R.string.controls_tag)
                controls.alpha = 0f
                controls.blockChildren = true
                addView(controls)
            }
        }

        if (ksPlayer.adsPolicy != VideoAdsPolicy.NO_ADS) {
            val iu = Utils.getJsonStringValue(ksPlayer.playlist.makoCatDFP, "iu")
            adPlayer = AdPlayer(
                context, binding.adUI, ksPlayer.isLive, this, AdIdGenerator.newId(), iu
            ).also {
                it.player?.addListener(adsVideoSizeListener)
            }

            if (KsCoreConfig.params.terminalLog) {
                inflate(context, R.layout.terminal, this)
            }
        }

        ksPlayerControlsView?.let {
            it.ksPlayer = ksPlayer
            it.onInitialized()
            // PROMO and SHORT items never get the controller. Other items use it only when
            // useController is set, and only then can double tap be enabled.
            if (ksPlayer.ksPlayItem.itemType == ItemType.PROMO || ksPlayer.ksPlayItem.itemType == ItemType.SHORT) ksUseController(false)
            else if (ksPlayer.ksPlayItem.useController) ksUseController(ksPlayer.ksPlayItem.useController, ksPlayer.ksPlayItem.doubleTap)
            else ksUseController(false)
        }
        playerCallback?.onInitialized()

        itgListener?.get()?.onInitialized()
        Log.d("videocheck", "KsRootView last row of onInitialized. itemType = ${ksPlayer.ksPlayItem.itemType}")
    }

    /**
     * Besides forwarding, this closes any ITG ad overlay when the content pauses for ads.
     */
    override fun onPauseForAds() {
        playerCallback?.onPauseForAds()
        itgComponent?.closeAd()
    }

    override fun onResumeAfterAds() {
        playerCallback?.onResumeAfterAds()
    }

    /**
     * On the first ready, if ads are allowed, an AdPlayer exists and nothing has been requested
     * yet (no ads manager, state UNSET), ads are requested and content waits for onAdBreakReady.
     * Otherwise overlays are hidden, content plays if playWhenReady and no ad is active, and the
     * caller is told it is ready. On a later ready, such as after a seek, the caller is told only
     * when playWhenReady is false.
     */
    override fun onPlayerReady() {
        Log.d("videocheck", "VideoPlayerWithAdPlayback onPlayerReady")
        Log.d("adEventLog", "VideoPlayerWithAdPlayback onPlayerReady. isFirstReady = ${ksPlayer.beforeContentReady}" + " | adsPolicy = ${ksPlayer.adsPolicy.name}")

        if (ksPlayer.beforeContentReady) {
            if (ksPlayer.adsPolicy != VideoAdsPolicy.NO_ADS && adPlayer != null && adPlayer?.adsManager == null && adPlayer?.state == AdPlayerState.UNSET) {
                try {
                    // Only terminal logging happens here, so a failure reading the selected media
                    // is ignored.
                    setTerminal("video url = " + if (ksPlayer.playlist.hasMedia) ksPlayer.playlist.selectedMedia.url else "")
                    setTerminal("ad policy = " + ksPlayer.adsPolicy)
                } catch (_: Exception) {
                }
                adPlayer?.requestAds(adTag, ksPlayer)
            } else {

                Log.d("checkJump", "onPlayerReady: no ads - hideOverlays")
                hideOverlays()

                if (ksPlayer.ksPlayItem.playWhenReady && !isAd) {
                    Log.d("adEventLog", "onPlayerReady play() 1")
                    if (controlsEnabled && ksPlayer.ksPlayItem.useController) {
                        showControlsWithAutoHide()
                    }

                    playInternally()

                }
                playerCallback?.onPlayerReady()
            }
        } else {
            Log.d("checkJump", "onPlayerReady: after seek - hideOverlays")
            hideOverlays()
            Log.d("adEventLog", "onPlayerReady play() 2")
            if (ksPlayItem.playWhenReady) playInternally()
            else {
                playerCallback?.onPlayerReady()
            }
        }
    }

    /**
     * Both the caller and the controls view learn about content play-state changes.
     */
    override fun onContentPlayingChanged(isPlaying: Boolean) {
        playerCallback?.onContentPlayingChanged(isPlaying)
        ksPlayerControlsView?.onContentPlayingChanged(isPlaying)
    }

    /**
     * Each loop counts as a completed view, except for PROMO items.
     */
    override fun onLoop() {
        if (ksPlayer.ksPlayItem.itemType != ItemType.PROMO) {
            ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, ActionReport.complete)
        }

        playerCallback?.onLoop()
    }

    /**
     * The report's reason says whether an automatic next episode follows. PROMO items are never
     * reported.
     */
    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
        if (ksPlayer.ksPlayItem.itemType != ItemType.PROMO) {
            if (nextEpisodeExists) {
                ksPlayer.reportsRepository.reportPlay(
                    ksPlayer.PlayerReportParams(),
                    ksPlayer.playlist,
                    ksPlayer.ksPlayItem,
                    ActionReport.complete,
                    ReasonReport.autoNextEpisode
                )
            } else {
                ksPlayer.reportsRepository.reportPlay(
                    ksPlayer.PlayerReportParams(),
                    ksPlayer.playlist,
                    ksPlayer.ksPlayItem,
                    ActionReport.complete
                )
            }
        }
        playerCallback?.onPlayerFinish(nextEpisodeExists)
    }

    /**
     * Idle viewing is reported as a pause with the userIdle reason before the caller is told.
     */
    override fun onStopWatchingTime() {
        ksPlayer.reportsRepository.reportPlay(
            ksPlayer.PlayerReportParams(),
            ksPlayer.playlist,
            ksPlayer.ksPlayItem,
            ActionReport.pause,
            ReasonReport.userIdle
        )
        playerCallback?.onStopWatchingTime()
    }

    /**
     * When false, showLoader does nothing, while hideOverlays can still hide the loader.
     */
    var isLoaderEnabled: Boolean = true

    /**
     * Uses the same cast-state rule as hideOverlays. When not casting the loader appears. When
     * casting the cast caption and poster appear instead of the loader.
     */
    override fun showLoader() {
        if (!isLoaderEnabled) return
        val castState = if (ksPlayer.ksPlayItem.itemType == ItemType.PROMO || ksPlayer.ksPlayItem.itemType == ItemType.UNDEFINE || ksPlayer.ksPlayItem.itemType == ItemType.SHORT) null
        else CastManager.getSharedInstance(context).castState.value ?: PlayerCastState.none
        if (castState == null || castState == PlayerCastState.none) {
            binding.loader.visibility = View.VISIBLE
        } else {
            binding.castCaption.visibility = View.VISIBLE
            binding.imageOverlay.visibility = View.VISIBLE
        }
    }

    /**
     * Latch that makes the credit-time callbacks fire once each time progress reaches the credit
     * time.
     */
    internal var showEndView = true

    /**
     * The credit time comes from the controls view, or -1 without one, so the range test fails.
     * Example with creditTime 300: progress 299 re-arms the latch, 300 fires onCreditTime once,
     * 301 and later stay quiet, and seeking back below 300 re-arms it. A START_OVER item that
     * plays past its duration is stopped and finished here as having no next episode.
     */
    override fun onProgress(progress: Int) {
        super<PlayerCallback>.onProgress(progress)
        ksPlayerControlsView?.onProgress(progress)
        playerCallback?.onProgress(progress)
        val endView = ksPlayerControlsView?.creditTime ?: -1
        if (endView in 0..progress) {
            if (showEndView) {
                showEndView = false
                ksPlayerControlsView?.onCreditTime()
                playerCallback?.onCreditTime()
            }
        } else {
            showEndView = true
        }

        if (isPlaying && !isAd && ksPlayer.ksPlayItem.itemType == ItemType.START_OVER) {
            if (ksPlayer.ksContentPosition > 0 && ksPlayer.ksContentPosition >= ksPlayer.ksContentDuration) {
                ksPlayer.stop()
                onPlayerFinish(false)
            }
        }
    }

    /**
     * The Long variant is only forwarded. Credit time and the START_OVER end check run only in the
     * Int variant.
     */
    override fun onProgress(progress: Long) {
        super<PlayerCallback>.onProgress(progress)
        ksPlayerControlsView?.onProgress(progress)
        playerCallback?.onProgress(progress)
    }

    override fun onPlayerClick(data: Bundle) {
        playerCallback?.onPlayerClick(data)
    }

    override fun onControlsVisibilityChange(visibility: Int) {
        playerCallback?.onControlsVisibilityChange(visibility)
    }

    override fun onError(messageType: Int, showMessage: Boolean) {
        playerCallback?.onError(messageType, showMessage)
    }

    /**
     * Cancelling stops playback with the back reason, which sends a report, then tells the caller
     * and also sends a click bundle with the key "closeBtn" so close-button handlers run.
     */
    override fun onCancel() {
        stop(reasonReport = ReasonReport.back)
        playerCallback?.onCancel()
        playerCallback?.onPlayerClick(bundleOf("closeBtn" to ""))
    }

    override fun onLog(log: String) {
        playerCallback?.onLog(log)
    }

    /**
     * Each failure is forwarded and reported as adError, even when there is no current ad. When
     * asked to kill the ad player, it is fully torn down and set to null, and content resumes
     * through the no-pod path of onContentResumeRequested. There playInternally plays content
     * because adPlayer is gone.
     */
    override fun onAdFailed(
        errorMessage: String, errorCode: Int, killAdPlayerAndResumeContent: Boolean
    ) {
        adPlayerCallback?.onAdFailed(errorMessage, errorCode, killAdPlayerAndResumeContent)
        adPlayer?.apply {
            ksPlayer.reportsRepository.reportAd(
                adsManager?.currentAd,
                ksPlayer.ksPlayItem,
                AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds),
                ActionReport.adError,
                ReasonReport.none,
                errorMessage,
                errorCode
            )
        }
        setTerminal("AD_BREAK_FETCH_ERROR - $errorMessage")
        if (killAdPlayerAndResumeContent) {
            adPlayer?.player?.removeListener(adsVideoSizeListener)
            removeAdPlayerRenderView()
            adPlayer?.apply { endSession() }
            adPlayer = null
            onContentResumeRequested(AdPlayer.PodIndex.none)
        }
    }

    /**
     * The loader appears only when neither player is playing.
     */
    override fun onAdBuffering() {
        adPlayerCallback?.onAdBuffering()
        if (!isPlaying) showLoader()
        setTerminal("AD_BUFFERING")
    }

    override fun onAdLoaded() {
        setTerminal("AD_LOADED")
    }

    /**
     * For a preroll, the ad plays only if the item plays when ready and an ad state is set, but
     * the caller is told the player is ready either way. A midroll break starts at once whatever
     * playWhenReady is. Other pod indices are only forwarded and logged.
     */
    override fun onAdBreakReady(podIndex: Int) {
        adPlayerCallback?.onAdBreakReady(podIndex)
        setTerminal("AD_BREAK_READY. pod Index = $podIndex")
        if (podIndex == AdPlayer.PodIndex.preroll) {
            if (ksPlayer.ksPlayItem.playWhenReady && isAd) {
                Log.d("adEventLog", "onAdBreakReady play()")
                playInternally()
            }
            playerCallback?.onPlayerReady()
        } else if (podIndex in AdPlayer.PodIndex.midroll) {
            adPlayer?.playAdBreak()
        }
    }

    /**
     * Overlays are hidden as soon as an ad starts. The adStart report runs 100 ms later and reads
     * adPlayer again at that point, so nothing is reported if the ad player was dropped in
     * between.
     */
    override fun onAdStarted() {
        adPlayerCallback?.onAdStarted()
        setTerminal("AD_STARTED")

        Log.d("checkJump", "onAdStarted: podIndex = none - hideOverlays")
        hideOverlays()
        postDelayed({
            adPlayer?.apply {
                adsManager?.currentAd?.let {
                    ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.adStart)
                }
            }
        }, 100)
    }

    /**
     * The first progress tick of an ad hides any loader left over from buffering.
     */
    override fun onAdProgress() {
        adPlayerCallback?.onAdProgress()
        if (binding.loader.isVisible) binding.loader.visibility = View.GONE
    }

    /**
     * User play and pause taps on an ad are reported against the current ad, as resume/user and
     * pause/user.
     */
    override fun onAdPlayClicked() {
        adPlayerCallback?.onAdPlayClicked()
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.resume, ReasonReport.user)
            }
        }
    }

    override fun onAdPauseClicked() {
        adPlayerCallback?.onAdPauseClicked()
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.pause, ReasonReport.user)
            }
        }
    }

    override fun onAdPaused() {
        adPlayerCallback?.onAdPaused()
        setTerminal("AD_PAUSED")
    }

    override fun onAdResumed() {
        adPlayerCallback?.onAdResumed()
        binding.loader.visibility = View.GONE
        setTerminal("AD_RESUMED")
    }

    override fun onSkipButton() {
        adPlayerCallback?.onSkipButton()
        setTerminal("SKIPPABLE_STATE_CHANGED")
    }

    /**
     * A skip is reported as adSkip with the user reason, and a completion as complete, both
     * against the ad current at that moment.
     */
    override fun onSkipped() {
        adPlayerCallback?.onSkipped()
        setTerminal("AD_SKIPPED")
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.adSkip, ReasonReport.user)
            }
        }
    }

    override fun onAdCompleted() {
        adPlayerCallback?.onAdCompleted()
        setTerminal("AD_COMPLETED")
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.complete)
            }
        }
    }

    /**
     * Marks a pod active, reports the pause, and hands the screen to the ad: controls are hidden
     * with their visibility listener removed, content is paused, and the ad texture view is shown
     * before onPauseForAds closes any ITG ad.
     */
    override fun onContentPauseRequested(podIndex: Int) {
        adPlayerCallback?.onContentPauseRequested(podIndex)

        setTerminal("CONTENT_PAUSE_REQUESTED")

        isPodActive = true

        // cw is true only for a VOD item with a positive seekTo.
        val cw: Boolean = ksPlayer.ksPlayItem.itemType == ItemType.VOD && ksPlayer.ksPlayItem.seekTo > 0

        (if (podIndex == AdPlayer.PodIndex.preroll) {
            if (cw) {
                ReasonReport.none
            } else {
                ReasonReport.preroll
            }
        } else if (podIndex in AdPlayer.PodIndex.midroll) ReasonReport.midroll else null)
            ?.also {
                val report = if (podIndex == AdPlayer.PodIndex.preroll && cw) ActionReport.ContinueWatch else ActionReport.pause
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, report, it)
            }

        ksPlayerControlsView?.removeVisibilityListener()
        disableControls()
        ksPlayer.pauseForAds()
        setAdPlayerRednderView()
        onPauseForAds()
    }

    /**
     * Ends the pod, hides the ad surface and restores the stored content ratio that the ad may
     * have replaced. With no pod (a failed ad or no ads), content starts as on a first ready.
     * After a preroll, content resumes, controls show after 1 s, and overlays hide only if content
     * is already READY. After a midroll, content just resumes.
     */
    override fun onContentResumeRequested(podIndex: Int) {
        adPlayerCallback?.onContentResumeRequested(podIndex)
        Log.d(
            "adEventLog",
            "onContentResumeRequested. podIndex: $podIndex. content position in minutes: ${(ksPlayer.contentPosition / 1000 / 60)} and isPlay = $isPlaying and isAd = $isAd"
        )
        setTerminal("CONTENT_RESUME_REQUESTED")

        isPodActive = false
        removeAdPlayerRenderView()

        if (contentRatio != 0F) setAspectRatio(contentRatio)

        if (podIndex == AdPlayer.PodIndex.none) {
            Log.d("checkJump", "onContentResumeRequested: podIndex = none - hideOverlays")
            hideOverlays()
            if (ksPlayer.ksPlayItem.playWhenReady) {
                if (controlsEnabled && ksPlayer.ksPlayItem.useController) {
                    showControlsWithAutoHide()
                }
                playInternally()
            }
            playerCallback?.onPlayerReady()
        } else if (podIndex == AdPlayer.PodIndex.preroll) {
            ksPlayer.resumeAfterAds()

            postDelayed({ if (controlsEnabled && ksPlayer.ksPlayItem.useController) showControlsWithAutoHide() }, 1000)

            Log.d("checkJump", "onAdStarted: podIndex = preroll + playbackState = READY - hideOverlays")
            if (ksPlayer.playbackState == Player.STATE_READY) {
                hideOverlays()
            }
        } else if (podIndex in AdPlayer.PodIndex.midroll) {
            ksPlayer.resumeAfterAds()
        }
        // Visibility is set from ksPlayItem.useController alone, replacing the state
        // disableControls set when the pod began.
        ksPlayerControlsView?.visibility = if (ksPlayer.ksPlayItem.useController) View.VISIBLE else View.GONE
        ksPlayerControlsView?.setVisibilityListener()
        onResumeAfterAds()
    }

    override fun allAdsCompleted() {
        adPlayerCallback?.allAdsCompleted()
        setTerminal("ALL_ADS_COMPLETED")
    }

    /**
     * A cancelled ad cancels the whole player through onCancel, including the stop and its back
     * report.
     */
    override fun onAdCanceled() {
        adPlayerCallback?.onAdCanceled()
        onCancel()
    }

    /**
     * Works only when terminal logging is enabled in the config. The terminal and its arrow are
     * made visible, and each event is prepended with an HH:mm:ss.SSS timestamp, so the newest line
     * is on top. When the terminal view does not exist, the safe calls make this a no-op. With
     * logging disabled, a visible terminal is hidden.
     */
    fun setTerminal(adEvent: String) {
        Log.d("terminal log::::", "setTerminal:" + "" + KsCoreConfig.params.terminalLog + " ")
        if (KsCoreConfig.params.terminalLog) {
            if (terminal != null && terminal?.visibility != View.VISIBLE) {
                terminal?.visibility = View.VISIBLE
                findViewById<View>(R.id.terminalArrow).visibility = View.VISIBLE
            }

            val date = Date()
            val timeStamp = SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(date)
            val finalText = "$timeStamp: $adEvent\n" + (terminal?.text ?: "")
            terminal?.text = finalText
        } else {
            if (terminal != null && terminal?.isVisible == true) {
                terminal?.visibility = View.GONE
                findViewById<View>(R.id.terminalArrow).visibility = View.GONE
            }
        }
    }

    /**
     * The darkening layer fades in over 300 ms each time the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.darken.alpha = 0f
        binding.darken.visibility = View.VISIBLE
        binding.darken.animate()?.alpha(1f)?.setDuration(300)?.start()
    }

    override fun onDetachedFromWindow() {
        // Drops a pending poster layout listener so it cannot report onPosterLoaded after the view
        // leaves the window.
        viewTreeObserver?.removeOnGlobalLayoutListener(imageOverLayObserver)
        super.onDetachedFromWindow()
    }

    /**
     * The controls class needs a constructor that takes only a Context. A missing constructor, or
     * one that throws or cannot be accessed, yields null, and the view then has no controls.
     */
    private fun createControls(cls: Class<out KsPlayerControlsView>): KsPlayerControlsView? {
        return try {
            val constructor: Constructor<out KsPlayerControlsView> = cls.getDeclaredConstructor(Context::class.java)
            constructor.newInstance(context)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Looked up once on first read and cached, a null result included, so it finds the terminal
     * only if R.layout.terminal was inflated before that first read.
     */
    val terminal: TextView? by lazy { findViewById(R.id.terminal) }

    /**
     * ratio = width × pixelWidthHeightRatio / height. Example: 1920×1080 with square pixels gives
     * 1.777…. A zero dimension gives 0, which is ignored. A content ratio is always stored but not
     * applied while an ad is showing. An ad ratio is applied at once and not stored, so the
     * content ratio can be restored after the pod.
     */
    private fun setAspectRatio(videoSize: VideoSize, isContent: Boolean) {
        val width = videoSize.width
        val height = videoSize.height
        val ratio = if (height == 0 || width == 0) 0f else width * videoSize.pixelWidthHeightRatio / height

        if (ratio == 0f) return
        if (isContent) {
            contentRatio = ratio
            // While an ad is showing, the content ratio is only stored and applied after the ad
            if (isAd) return
        }
        setAspectRatio(ratio)
    }

    /**
     * The ITG container gets the same ratio so its overlay matches the video frame.
     */
    private fun setAspectRatio(ratio: Float) {
        Log.d("onVideoSizeChanged", "onVideoSizeChanged setAspectRatio: ratio = $ratio")
        binding.surfaceContainer.setAspectRatio(ratio)
        binding.itgContainer.setAspectRatio(ratio)
    }

    /**
     * Fades a view in over one second. On start the pause-ad container gets a black background and
     * the view becomes visible. On end alpha is pinned to 1 and the pause ad takes focus.
     */
    private fun fadeInPauseAd(view: View) {
        val alphaAnim = AlphaAnimation(0.0f, 1.0f)
        alphaAnim.duration = 1000
        alphaAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                binding.pauseAd.setBackgroundColor(Color.BLACK)
                view.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.alpha = 1f
                binding.pauseAd.requestFocus()

            }
        })
        view.startAnimation(alphaAnim)
    }

    /**
     * Fades a view out over one second with ease-in-out and marks it GONE at the end, so it stops
     * taking layout space and touches.
     */
    private fun fadeOut(view: View) {
        val alphaAnim = AlphaAnimation(1.0f, 0.0f)
        alphaAnim.interpolator = AccelerateDecelerateInterpolator()
        alphaAnim.duration = 1000
        alphaAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }
        })
        view.startAnimation(alphaAnim)
    }

    /**
     * Dismisses the pause ad and resumes playback. play() with its defaults sends no report, then
     * controls are re-enabled, shown with auto-hide, and the controls view is told the pause ad is
     * gone.
     */
    fun resumePauseAd() {
        Log.d("showButton", "onTimerFinished: ")
        binding.pauseAd.isVisible = false
        play()
        enableControls()
        showControlsWithAutoHide()
        ksPlayerControlsView?.onPauseAdDismissed()
    }

    /**
     * Fetches a pause ad from the configured URL template filled with the iu and custom params.
     * Only a JSON object response shows it: controls are disabled and their hide timer stopped,
     * title and image are set, the subtitle appears only for non-live content when it is non-empty
     * and differs from the title, the ad fades in, and the impression URL is requested with no
     * callback. An empty success or an error re-enables the controls.
     */
    override fun onTimerFinished(title: String, subTitle: String, iu: String) {
        val url = KsCoreConfig.params.advertising.pauseAdUrl.replace("%IU%", Utils.getJsonStringValue(ksPlayer.playlist.makoCatDFP, "iu")).replace("%CUST_PARAMS%", getCustParams(ksPlayer.playlist.custParams))

        playerNetworkManager.get(url, object : PlayerHttpResponseCallback {
            override fun onSuccess(res: String) {
                super.onSuccess(res)
            }

            override fun onSuccess(jsArray: JSONArray) {
                super.onSuccess(jsArray)
            }

            override fun onSuccess(json: JSONObject) {
                super.onSuccess(json)
                val jsonString = json.toString()
                setTerminal("pauseAd:  $jsonString")
                disableControls()
                ksPlayerControlsView?.cancelHideControlsTimer()

                if (!ksPlayer.isLive && subTitle.isNotEmpty() && subTitle != title) {
                    binding.pauseAdSubtitle.text = subTitle
                    binding.pauseAdSubtitle.isVisible = true
                } else {
                    binding.pauseAdSubtitle.isVisible = false
                }

                binding.pauseAdTitle.text = title
                Glide.with(context).load(Utils.getJsonStringValue(json, "image")).into(binding.pauseAdImage)
                fadeInPauseAd(binding.pauseAd)
                binding.pauseAd.setOnClickListener { resumePauseAd() }
                playerNetworkManager.get(Utils.getJsonStringValue(json, "imp_url"), null)
            }

            override fun onSuccess() {
                super.onSuccess()
                enableControls()
            }

            override fun onError(messageType: Int, showMessage: Boolean) {
                super.onError(messageType, showMessage)
                enableControls()
            }
        })
    }

    /**
     * Starts with a fresh match-parent SurfaceView, replacing anything in the container. Attaching
     * it to the player is left to setKsPlayerSurfaceView.
     */
    private fun setupSurfaceView() {
        binding.surfaceViewContainer.removeAllViews()
        val surfaceView = SurfaceView(context)
        surfaceView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.surfaceViewContainer.addView(surfaceView)
        currentSurfaceView = surfaceView
    }

    /**
     * Replaces the surface with a TextureView and moves the content player to it. Because
     * currentSurfaceView is updated, a later player re-creation reattaches the TextureView rather
     * than a SurfaceView.
     */
    fun switchToTextureView() {
        binding.surfaceViewContainer.removeAllViews()

        val textureView = TextureView(context)
        textureView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.surfaceViewContainer.addView(textureView)
        currentSurfaceView = textureView

        // The old surface is detached before the new view is attached.
        ksPlayer.player.clearVideoSurface()
        ksPlayer.player.setVideoTextureView(textureView)
    }

    fun resetKeyStroke() {
        ksPlayer.resetKeyStroke()
    }

    /**
     * The ad player's surface is cleared before the content player is attached to the current
     * view. Any other view type leaves the content player without a surface and only logs a
     * warning.
     */
    private fun setKsPlayerSurfaceView() {
        adPlayer?.player?.clearVideoSurface()

        when (currentSurfaceView) {
            is SurfaceView -> {
                ksPlayer.player.setVideoSurfaceView(currentSurfaceView as SurfaceView)
            }

            is TextureView -> {
                ksPlayer.player.setVideoTextureView(currentSurfaceView as TextureView)
            }

            else -> {
                Log.w("KsPlayerView", "No valid surface view set for ksPlayer")
            }
        }
    }

    /**
     * The ad player is detached from its texture view before the view is hidden.
     * setAdPlayerRednderView does the reverse when a pod starts.
     */
    private fun removeAdPlayerRenderView() {
        adPlayer?.player?.setVideoTextureView(null)
        binding.adsTextureView.visibility = View.GONE
    }

    private fun setAdPlayerRednderView() {
        binding.adsTextureView.visibility = View.VISIBLE
        adPlayer?.player?.setVideoTextureView(binding.adsTextureView)
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so a listener that has been
     * collected is silently skipped.
     */
    fun registerItgCallbacks(itgListener: ItgListener) {
        this.itgListener = WeakReference(itgListener)
    }

    /**
     * Removing first means adding the same component again moves it to the end of the container
     * instead of failing because it already has a parent.
     */
    fun setItgComponent(iTGComponent: ITGPlaybackComponent) {
        binding.itgContainer.removeView(iTGComponent as View)
        binding.itgContainer.addView(iTGComponent as View)
    }

    /**
     * Only the container's first child is checked. It is returned only when it is a
     * CustomITGPlaybackComponent, otherwise null.
     */
    val itgComponent: CustomITGPlaybackComponent?
        get() = if (binding.itgContainer.getChildCount() != 0) {
            val v: View = binding.itgContainer.getChildAt(0)
            if (v is CustomITGPlaybackComponent) v
            else null
        } else {
            null
        }

}
