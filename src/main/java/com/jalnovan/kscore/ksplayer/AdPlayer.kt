/*
 * Plays video ads from the IMA SDK through its own ExoPlayer and reports ad progress and lifecycle
 * to an AdPlayerCallback. requestAds sends a tag through an AdsLoader, and onAdsManagerLoaded
 * installs the AdsManager. Because auto-play of breaks is off, the manager stops at AD_BREAK_READY
 * and waits for the host to call playAdBreak. IMA then drives the ExoPlayer through loadAd,
 * playAd, pauseAd and stopAd, while this class reports player state back to IMA's callbacks,
 * including a 250 ms progress timer. IMA events, player events and the on-screen controls all
 * share the state field, canResumeContent, podIndex and pod_id, and endSession releases the player
 * and loader for good.
 */
package com.jalnovan.kscore.ksplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.dmp.DMPManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerState
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Acts both as the IMA event sink and as the video player IMA renders into. adUiContainer hosts
 * IMA's ad UI plus the click, play/pause and cancel controls built in init, and adId and
 * adUnitName only feed AdPlayerReportParams.
 */
@Suppress("unused")
class AdPlayer(
    context: Context,
    val adUiContainer: ViewGroup,
    var isLive: Boolean = false,
    var adPlayerCallback: AdPlayerCallback? = null,
    val adId: String,
    val adUnitName: String
) : AdEventListener, AdErrorEvent.AdErrorListener, AdsLoadedListener, VideoAdPlayer, Player.Listener {

    /**
     * Replaced on each onAdsManagerLoaded and nulled by killadsManager; playAdBreak does nothing
     * while it is null.
     */
    var adsManager: AdsManager? = null
    /**
     * Plays ad media only; its position and duration are what getAdProgress reports to IMA.
     */
    val player: ExoPlayer
    /**
     * Gates onContentResumeRequested. It is set true when a break starts, when an ad is paused or
     * stopped, on a fetch error and in endSession. It is cleared by AD_BREAK_READY and after a
     * resume is forwarded, so a CONTENT_RESUME_REQUESTED arriving while it is false is ignored
     * unless the event carries no ad.
     */
    private var canResumeContent = false
    /**
     * Transparent button over the ad that takes taps or remote clicks; built by setTvControls or
     * setMobileControls.
     */
    var clickView: Button? = null
    /**
     * Created only by setMobileControls; its alpha of 0 or 1 is the shown/hidden flag the click
     * handler toggles on.
     */
    var playPauseIcon: ImageView? = null
    var cancelButton: Button? = null
    var playPauseClickView: Button? = null

    /**
     * Main-thread handler and runnable that fade the mobile controls out after
     * KsCoreConfig.params.autoHideAdsControlsDuration; both stay null on TV.
     */
    var controlsHandler: Handler? = null
    var controlsOutRunnable: Runnable? = null
    /**
     * Non-null only while progress tracking runs; startAdProgressTracking uses it as its
     * already-running guard.
     */
    private var timer: Timer? = null

    private val sdkFactory: ImaSdkFactory = ImaSdkFactory.getInstance()
    /**
     * Hebrew UI text on TV and English elsewhere; with auto-play of breaks off, the AdsManager
     * stops at AD_BREAK_READY until playAdBreak is called.
     */
    private val settings: ImaSdkSettings = sdkFactory.createImaSdkSettings().apply{

        language = if (KsCoreManager.isTV) {
            "he"
        } else {
            "en"
        }
        setAutoPlayAdBreaks(false)
    }

    /**
     * Passing this as the VideoAdPlayer makes IMA render ads through the ExoPlayer here rather
     * than a player of its own.
     */
    private val adsDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adUiContainer, this)
    private val adsLoader: AdsLoader = sdkFactory.createAdsLoader(context, settings, adsDisplayContainer)

    /**
     * IMA's VideoAdPlayerCallbacks, added and removed through addCallback and removeCallback.
     * Every load, play, pause, buffer, progress, end and error is broadcast to all of them.
     */
    private val playerCallbacks = mutableListOf<VideoAdPlayerCallback>()
    /**
     * The media IMA last handed to loadAd; passed back in every callback so IMA can match each
     * event to its ad.
     */
    private var adMediaInfo: AdMediaInfo = AdMediaInfo("")
    /**
     * Url of the loaded ad, used as creative_url in reports and cleared on
     * CONTENT_RESUME_REQUESTED.
     */
    var playUrl: String = ""
    /**
     * A fresh random id for each ad break, set on CONTENT_PAUSE_REQUESTED.
     */
    var pod_id: String = ""
    /**
     * Index of the last ready break, in the scheme described by PodIndex; stays none (-2) until an
     * AD_BREAK_READY with pod info arrives.
     */
    var podIndex = PodIndex.none
        private set
    /**
     * Starts at -1 and rises on each CONTENT_PAUSE_REQUESTED, so the first break counts as 0 and
     * the third as 2.
     */
    private var adBreakCount = -1  // Track pod count for fallback index
    var state: AdPlayerState = AdPlayerState.UNSET

    /**
     * Builds the player with this as its listener, registers for loader results, then adds the
     * controls for the platform to adUiContainer.
     */
    init {
        player =  if (KsCoreManager.isTV) {
            // On TV the player falls back to another decoder when one fails to initialise, and
            // prefers extension renderers over platform ones.
            ExoPlayer.Builder(context)
                .setRenderersFactory(
                    DefaultRenderersFactory(context)
                        .setEnableDecoderFallback(true)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                )
                .build().apply {
                    addListener(this@AdPlayer)
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build()
                    // The true argument lets ExoPlayer manage audio focus while the ad plays.
                    setAudioAttributes(audioAttributes, true)
                }
        } else {
            ExoPlayer.Builder(context).build().apply {
                addListener(this@AdPlayer)
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()
                setAudioAttributes(audioAttributes, true)
            }
        }

        // The loader reports both a loaded manager and request errors back to this object.
        adsLoader.addAdsLoadedListener(this)
        adsLoader.addAdErrorListener(this)

        if (KsCoreManager.isTV) {
            setTvControls(context)
        } else {
            setMobileControls(context)
        }
    }

    fun isPlaying(): Boolean {
        return player.isPlaying
    }

    /**
     * Reports loading both before the first frame (state LOADING) and during any rebuffer, which
     * keeps state at PLAY or PAUSE.
     */
    fun isLoading(): Boolean {
        return state == AdPlayerState.LOADING || player.playbackState == Player.STATE_BUFFERING
    }

    /**
     * Starts one ad request, and state stays LOADING until the result arrives asynchronously
     * through onAdsManagerLoaded or onAdError. contentPlayer is read on each progress poll, not
     * once.
     */
    fun requestAds(adTagUrl: String, contentPlayer: KsPlayer) {
        Log.d("checkThreadError", "AdPlayer requestAds: thread = ${Thread.currentThread().name}")
        Log.d("adEventLog", "requestAds adTagUrl = $adTagUrl")

        // Uses the DMP client's targeted tag when it returns a non-blank valid url. With no
        // client, a blank or invalid result, or any exception, the original tag is sent unchanged.
        val finalAdTagUrl = DMPManager.getClient()?.let { client ->
            try {
                val targetedUrl = client.gam.buildTargetedVastUrl(adTagUrl)
                if (targetedUrl.isNotBlank() && Utils.isValidUrl(targetedUrl)) {
                    targetedUrl
                } else {
                    adTagUrl
                }
            } catch (e: Exception) {
                Log.e("adEventLog", "DMP targeting failed, falling back to original", e)
                adTagUrl
            }
        } ?: adTagUrl

        Log.d("adEventLog", "Targeted adTagUrl = $finalAdTagUrl")

        state = AdPlayerState.LOADING
        Log.d("adState", "requestAds. adState = $state")

        val request = sdkFactory.createAdsRequest()
        // Tells IMA the ad will not start by itself, matching the settings above.
        request.setAdWillAutoPlay(false)
        request.adTagUrl = finalAdTagUrl
        // IMA polls this for content position. Live content always reports 0, while on-demand
        // content reports the content player's watching time, e.g. 125000 ms of a 3600000 ms item.
        request.contentProgressProvider = ContentProgressProvider {
            val watchingTimeInMillis = if (isLive) {
                0L
            } else {
                Log.d("adEventLog", "content progress: ${contentPlayer.watchingTimeMillis}")
                contentPlayer.watchingTimeMillis
            }

            VideoProgressUpdate(watchingTimeInMillis, contentPlayer.contentDuration)
        }

        // A synchronous failure is reported at once with code -1.
        try {
            adsLoader.requestAds(request)
        } catch (e: Exception) {
            adPlayerCallback?.onAdFailed(e.toString(), -1, true)
        }
    }

    /**
     * Starts the break announced by AD_BREAK_READY; IMA then calls loadAd and playAd.
     */
    fun playAdBreak() {
        Log.d("adEventLog", "playAdBreak. is manager null? = ${adsManager == null}")
        adsManager?.start()
    }

    /**
     * The previous manager is destroyed first, so at most one manager is attached at a time. init
     * applies the rendering settings and leads to LOADED or AD_BREAK_READY events.
     */
    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        Log.d("adEventLog", "onAdsManagerLoaded")
        killadsManager()
        adsManager = adsManagerLoadedEvent.adsManager
        adsManager?.addAdEventListener(this)

        val renderingSettings = sdkFactory.createAdsRenderingSettings().apply {
            // Lets a remote or keyboard reach IMA's skip button without extra navigation.
            setFocusSkipButtonWhenAvailable(true)
        }
        adsManager?.init(renderingSettings)
    }

    /**
     * Maps IMA ad events to state, view visibility and AdPlayerCallback calls. AD_PROGRESS is kept
     * out of the log because it fires frequently.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        Log.d("checkThreadError", "AdPlayer onAdEvent: thread = ${Thread.currentThread().name}")
        if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
            Log.d("adEventLog", "${adEvent.type.name} adPodInfo = ${adEvent.ad?.adPodInfo} ad = ${adEvent.ad} canResumeContent = $canResumeContent")
        }

        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                adPlayerCallback?.onAdLoaded()
            }
            // A break begins: this counts it, gives it a new pod_id, shows the ad UI and arms
            // canResumeContent before the host is told to pause content.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                adBreakCount++
                pod_id = UUID.randomUUID().toString()
                adUiContainer.visibility = View.VISIBLE
                clickView?.visibility = View.VISIBLE
                canResumeContent = true
                adPlayerCallback?.onContentPauseRequested(podIndex)
            }
            AdEvent.AdEventType.STARTED -> {
                clickView?.visibility = View.VISIBLE
                clickView?.requestFocus()
                adPlayerCallback?.onAdStarted()
            }
            // Forwards the resume only when armed or when the event carries no ad. Either way
            // playUrl is cleared, so later reports do not reuse the finished creative.
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                if (adEvent.ad == null) {
                    canResumeContent = true
                }
                if (canResumeContent) {
                    clickView?.visibility = View.GONE
                    adUiContainer.visibility = View.GONE
                    canResumeContent = false
                    state = AdPlayerState.UNSET
                    Log.d("adState", "CONTENT_RESUME_REQUESTED. adState = $state")
                    adPlayerCallback?.onContentResumeRequested(podIndex)
                }
                playUrl = ""
            }
            // Restores focus after a resume: the click view if it is shown, otherwise the most
            // recently added child of the container.
            AdEvent.AdEventType.RESUMED -> {
                if (clickView?.visibility == View.VISIBLE) {
                    clickView?.requestFocus()
                } else {
                    if (adUiContainer.childCount > 0) {
                        adUiContainer.getChildAt(adUiContainer.childCount - 1)?.requestFocus()
                    }
                }
                adPlayerCallback?.onAdResumed()
            }
            // On TV the full-screen click view is hidden here so it does not sit over the skip
            // button.
            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> {
                if (KsCoreManager.isTV) {
                    clickView?.visibility = View.GONE
                }
                adPlayerCallback?.onSkipButton()
            }
            AdEvent.AdEventType.SKIPPED -> {
                state = AdPlayerState.UNSET
                adPlayerCallback?.onSkipped()
            }
            // The break is ready but waits for playAdBreak. Without pod info it is reported as a
            // failure with code 0, and podIndex keeps its previous value.
            AdEvent.AdEventType.AD_BREAK_READY -> {
                state = AdPlayerState.READY
                Log.d("adState", "AD_BREAK_READY. adState = $state")
                canResumeContent = false
                adEvent.ad?.adPodInfo?.podIndex?.let {
                    podIndex = adEvent.ad!!.adPodInfo.podIndex
                    adPlayerCallback?.onAdBreakReady(podIndex)
                } ?: adPlayerCallback?.onAdFailed("no pod index", 0, true)
            }
            // IMA reports non-fatal errors through LOG events. Only those whose adData carries a
            // non-blank errorMessage reach onAdFailed, with errorCode parsed as an Int and -1 when
            // it is absent.
            AdEvent.AdEventType.LOG -> {
                val adData = adEvent.adData
                val errorMessage = adData["errorMessage"]
                if (!errorMessage.isNullOrBlank()) {
                    Log.d("checkAdError", "onAdEvent LOG: ")
                    adPlayerCallback?.let {
                        val message = adData["errorMessage"] ?: "unknown"
                        val errorCode = (adData["errorCode"] ?: -1).toString().toInt()
                        it.onAdFailed(message, errorCode, false)
                    }
                }
            }
            // Only arms the resume gate; no callback is made here.
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                canResumeContent = true
                Log.d("checkAdError", "onAdEvent AD_BREAK_FETCH_ERROR: ")
                Log.d("adState", "AD_BREAK_FETCH_ERROR. adState = $state")
            }
            AdEvent.AdEventType.PAUSED -> {
                adPlayerCallback?.onAdPaused()
            }
            AdEvent.AdEventType.AD_PROGRESS -> {
                adPlayerCallback?.onAdProgress()
            }
            AdEvent.AdEventType.AD_BUFFERING -> {
                adPlayerCallback?.onAdBuffering()
            }
            // Ends a single ad, not the break; state returns to UNSET.
            AdEvent.AdEventType.COMPLETED -> {
                state = AdPlayerState.UNSET
                adPlayerCallback?.onAdCompleted()
            }
            // After the last ad, endSession releases the player and loader, so this AdPlayer
            // cannot request or play any more ads.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                adPlayerCallback?.allAdsCompleted()
                endSession()
            }
            else -> {
                return
            }
        }
    }

    /**
     * IMA's player callbacks hear of the error first. LOAD errors that are an empty VAST response
     * or a VAST timeout then end the whole session and are reported with true. Every other error
     * is reported with false and leaves the session open.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Log.d("checkThreadError", "onAdError: thread = ${Thread.currentThread().name}")
        val message = adErrorEvent.error.message
        val type = adErrorEvent.error.errorType
        val codeName = adErrorEvent.error.errorCode.name
        val codeNumber = adErrorEvent.error.errorCode.errorNumber
        val errorCodeNumber = adErrorEvent.error.errorCodeNumber

        Log.d("adEventLog", "onAdError message:$message type:${type} codeName:$codeName codeNumber:$codeNumber errorCodeNumber:$errorCodeNumber")
        playerCallbacks.forEach {
            it.onError(adMediaInfo)
        }
        if (adErrorEvent.error.errorType == AdError.AdErrorType.LOAD) {
            if (adErrorEvent.error.errorCode == AdError.AdErrorCode.VAST_EMPTY_RESPONSE || adErrorEvent.error.errorCode == AdError.AdErrorCode.VAST_LOAD_TIMEOUT) {
                endSession()
                adPlayerCallback?.onAdFailed(adErrorEvent.error.message ?: "unknown",  adErrorEvent.error.errorCodeNumber, true)
            } else {
                adPlayerCallback?.onAdFailed(adErrorEvent.error.message ?: "unknown",  adErrorEvent.error.errorCodeNumber, false)
            }
        } else {
            adPlayerCallback?.onAdFailed(adErrorEvent.error.message ?: "unknown",  adErrorEvent.error.errorCodeNumber, false)

        }
    }

    /**
     * Read by IMA through the adProgress property; values come from the ad player, e.g. 7500 of
     * 15000 ms halfway through a 15 s ad.
     */
    override fun getAdProgress(): VideoProgressUpdate {
        return VideoProgressUpdate(
            player.contentPosition, player.contentDuration
        )
    }

    /**
     * Prepares the ad without playing it, so it buffers until IMA calls playAd; the media info is
     * kept for later callbacks.
     */
    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        Log.d("adEventLog", "loadAd. url = ${adMediaInfo.url}")
        this.adMediaInfo = adMediaInfo
        playUrl = adMediaInfo.url
        val mediaItem = MediaItem.fromUri(adMediaInfo.url)
        player.setMediaItem(mediaItem)
        player.playWhenReady = false
        player.prepare()
        playerCallbacks.forEach {
            it.onLoaded(adMediaInfo)
        }
    }

    /**
     * Playback starts before IMA hears onPlay.
     */
    override fun playAd(adMediaInfo: AdMediaInfo) {
        Log.d("adEventLog", "playAd")
        start()
        playerCallbacks.forEach {
            it.onPlay(adMediaInfo)
        }
    }

    /**
     * Also serves the user pause path through pause(). State becomes PAUSE unless it is UNSET, the
     * progress timer stops, and canResumeContent is armed.
     */
    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        Log.d("adEventLog", "pauseAd")
        if (state != AdPlayerState.UNSET) {
            state = AdPlayerState.PAUSE
        }
        Log.d("adState", "pauseAd. adState = $state")
        canResumeContent = true
        stopAdProgressTracking()
        playerCallbacks.forEach {
            it.onPause(adMediaInfo)
        }
        player.pause()
    }

    /**
     * Called by IMA when it ends an ad; arms the resume gate and stops playback without releasing
     * the player.
     */
    override fun stopAd(adMediaInfo: AdMediaInfo) {
        Log.d("adEventLog", "stopAd")
        canResumeContent = true
        stopPlayback()
    }

    /**
     * Acts only on buffering and end. Buffering notifies IMA, and reaching the end finishes the ad
     * through adCompleted, which sends onEnded to IMA.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        Log.d("playCheck",  "ad player onPlaybackStateChanged " + playbackState)

        when (playbackState) {
            Player.STATE_IDLE -> {
                // Do nothing
            }
            Player.STATE_BUFFERING -> {
                Log.d("adEventLog", "ad buffering")
                // Buffering before playback moves the state to LOADING. A rebuffer keeps PLAY or
                // PAUSE, and isLoading() still reports it through STATE_BUFFERING.
                if (state != AdPlayerState.PLAY && state != AdPlayerState.PAUSE) {
                    state = AdPlayerState.LOADING
                }
                Log.d("adState", "ad buffering. adState = $playbackState")
                playerCallbacks.forEach {
                    it.onBuffering(adMediaInfo)
                }
            }
            Player.STATE_READY -> {
                // Do nothing
            }
            Player.STATE_ENDED -> {
                adCompleted()
            }
        }
    }

    /**
     * Keeps the mobile icon showing the action a tap would take: pause while playing, play
     * otherwise.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        playPauseIcon?.setImageResource(if (isPlaying) R.drawable.pause else R.drawable.play)
    }

    /**
     * Playback errors go to both the host and IMA; the message falls back to the error code name.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        Log.d("adEventLog", "**** ad player error ****")
        Log.d(
            "adEventLog", "onPlayerError: error message = ${error.message} | error errorCodeName = ${error.errorCodeName} | error errorCode = ${error.errorCode}"
        )

        adPlayerCallback?.onAdFailed(error.message ?: error.errorCodeName ,error.errorCode , false)
        playerCallbacks.forEach {
            it.onError(adMediaInfo)
        }
    }

    override fun getVolume(): Int {
        return 0
    }

    /**
     * IMA registers its listeners here; they receive every player event broadcast by this class.
     */
    override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
        playerCallbacks.add(videoAdPlayerCallback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
        playerCallbacks.remove(videoAdPlayerCallback)
    }

    override fun release() {
        Log.d("adEventLog", "release")
    }

    /**
     * A java.util.Timer thread fires every 250 ms after a first 250 ms delay, four updates a
     * second. Each tick posts to the main looper, so the player is read and callbacks run on the
     * main thread.
     */
    private fun startAdProgressTracking() {
        if (timer != null) {
            return
        }
        timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    Log.d(
                        "adTimeLog",
                        "${player.contentPosition} of ${player.contentDuration}"
                    )
                    playerCallbacks.forEach {
                        it.onAdProgress(adMediaInfo, adProgress)
                    }
                }
            }
        }
        timer?.schedule(timerTask, 250L, 250L)
    }

    /**
     * Cancelling and nulling the timer lets the next startAdProgressTracking create a fresh one.
     */
    private fun stopAdProgressTracking() {
        timer?.cancel()
        timer = null
    }

    /**
     * Tells IMA the content has finished, so it can play a postroll break.
     */
    fun contentComplete() {
        playerCallbacks.forEach {
            it.onContentComplete()
        }
    }

    /**
     * Restarting the timer rather than relying on its guard gives a fresh 250 ms schedule from
     * each start or resume.
     */
    fun start() {
        state = AdPlayerState.PLAY
        Log.d("adState", "start. adState = $state")
        stopAdProgressTracking()
        startAdProgressTracking()
        player.play()
        Log.d("adEventLog", "**** start playing ad ****")
    }

    /**
     * Goes through pauseAd, so a user pause updates state, stops the timer and informs IMA just as
     * an IMA-initiated pause does.
     */
    fun pause() {
        pauseAd(adMediaInfo)
    }

    /**
     * The matching user resume: restarts playback and the timer, then sends onResume to IMA.
     */
    fun resume() {
        start()
        playerCallbacks.forEach {
            it.onResume(adMediaInfo)
        }
    }

    /**
     * Leaves UNSET untouched so a finished ad is not marked STOP; otherwise sets STOP, stops the
     * timer and stops the player.
     */
    fun stopPlayback() {
        if (state != AdPlayerState.UNSET) {
            state = AdPlayerState.STOP
        }
        Log.d("adState", "stopPlayback. adState = $state")
        stopAdProgressTracking()
        player.stop()
    }

    /**
     * Sending onEnded lets IMA move to the next ad in the pod or finish the break.
     */
    fun adCompleted() {
        Log.d("adEventLog", "ad completed")
        state = AdPlayerState.UNSET
        Log.d("adState", "ad completed. adState = $state")
        playerCallbacks.forEach {
            it.onEnded(adMediaInfo)
        }
    }

    /**
     * Order matters here. Playback stops before the player is released, and state is set to UNSET
     * after stopPlayback may have set STOP. Listeners are removed before the loader is released.
     * The player is never rebuilt, so this instance is finished after the call.
     */
    fun endSession() {
        stopPlayback()
        player.release()
        Log.d("adEventLog", "endSession")
        state = AdPlayerState.UNSET
        Log.d("adState", "endSession. adState = $state")
        adUiContainer.visibility = View.GONE
        killadsManager()
        canResumeContent = true
        adsLoader.removeAdsLoadedListener(this)
        adsLoader.removeAdErrorListener(this)
        adsLoader.release()
    }

    /**
     * Detaches before destroying, so the destroyed manager sends no further events here; does
     * nothing when adsManager is null.
     */
    fun killadsManager() {
        adsManager?.removeAdEventListener(this)
        adsManager?.destroy()
        adsManager = null
    }

    /**
     * The TV click view is 110% of the screen in each direction and centred, e.g. 2112 by 1188 on
     * a 1920 by 1080 screen, so it covers everything. A click toggles play and pause only while
     * state is PLAY or PAUSE.
     */
    fun setTvControls(context: Context) {
        clickView = Button(context).apply {
            id = R.id.adClickView
            layoutParams = FrameLayout.LayoutParams(
                (Utils.getScreenWidth(context) * 1.1).toInt(),
                (Utils.getScreenHeight(context) * 1.1).toInt(),
            ).apply {
                gravity = Gravity.CENTER
            }
            background = null
            setOnClickListener {
                if (playPauseIcon?.visibility != View.VISIBLE) {
                    playPauseIcon?.visibility = View.VISIBLE
                }
                if ((state == AdPlayerState.PLAY) || (state == AdPlayerState.PAUSE)) {
                    if (player.isPlaying) {
                        adPlayerCallback?.onAdPauseClicked()
                        pause()
                    } else {
                        adPlayerCallback?.onAdPlayClicked()
                        resume()
                    }
                }
            }
        }
        adUiContainer.addView(clickView)
    }

    /**
     * The mobile click view fills the container except 200 px at the top and 175 px at the bottom.
     * Tapping it shows or hides the play/pause icon and cancel button together, and the view stays
     * disabled until the fade ends.
     */
    fun setMobileControls(context: Context) {
        clickView = Button(context).apply {
            id = R.id.adClickView
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = 200
                bottomMargin = 175
                gravity = Gravity.BOTTOM
            }

            background = null

            setOnClickListener { view ->
                // Disable the button temporarily
                isEnabled = false

                // Remove scheduled auto-hide
                controlsOutRunnable?.let { controlsHandler?.removeCallbacks(it) }

                // Toggle play/pause icon
                if (playPauseIcon?.alpha == 0f) {
                    // Controls are hidden again after the configured delay only when the ad is
                    // playing, so a paused ad keeps them on screen.
                    playPauseIcon?.let { fadeIn(it) }

                    // Re-schedule the auto-hide if video is playing
                    if (isPlaying()) {
                        controlsOutRunnable?.let {
                            controlsHandler?.postDelayed(it, KsCoreConfig.params.autoHideAdsControlsDuration)
                        }
                    }
                } else {
                    playPauseIcon?.let { fadeOut(it) }
                }

                // Toggle cancel button
                if (cancelButton?.alpha == 0f) {
                    cancelButton?.let { fadeIn(it) }
                } else {
                    cancelButton?.let { fadeOut(it) }
                }
            }
        }
        // Logs the container's layout params type; when they are ConstraintLayout params, the
        // container's margins are then cleared.
        Log.d("layoutParams", adUiContainer.layoutParams.javaClass.toString())
        (adUiContainer.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.setMargins(0,0,0,0)
        }

        adUiContainer.addView(clickView)

        // Hidden by alpha 0 rather than by visibility, so the toggle can test alpha and the fade
        // animations can run on it.
        playPauseIcon = ImageView(context).apply {
            id = R.id.playPauseIcon
            alpha = 0f
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            (7 * Utils.getDp(context)).toInt().let {
                setPadding(it, it, it, it)
            }
        }.also{
            adUiContainer.addView(it)
        }

        // A 70 dp centred hit area over the icon. It is GONE until a fade-in starts and hidden
        // again when a fade-out starts.
        playPauseClickView = Button(context).apply {
            visibility = View.GONE
            background = null
            layoutParams = FrameLayout.LayoutParams(
                (Utils.getDp(context) * 70).toInt(),
                (Utils.getDp(context) * 70).toInt()
            ).apply {
                gravity = Gravity.CENTER
            }

            // Cancels any pending auto-hide, then toggles play and pause when state is PLAY or
            // PAUSE. Auto-hide is rescheduled after resuming or when nothing was toggled, but not
            // after pausing, so the controls stay on screen for a paused ad.
            setOnClickListener { view ->
                controlsOutRunnable?.let { socket ->
                    controlsHandler?.removeCallbacks(socket)
                }
                if ((state == AdPlayerState.PLAY) || (state == AdPlayerState.PAUSE)) {
                    if (player.isPlaying) {
                        adPlayerCallback?.onAdPauseClicked()
                        pause()
                    } else {
                        resume()
                        adPlayerCallback?.onAdPlayClicked()
                        controlsOutRunnable?.let { socket ->
                            controlsHandler?.postDelayed(
                                socket,
                                KsCoreConfig.params.autoHideAdsControlsDuration
                            )
                        }
                    }
                } else {
                    controlsOutRunnable?.let { socket ->
                        controlsHandler?.postDelayed(
                            socket,
                            KsCoreConfig.params.autoHideAdsControlsDuration
                        )
                    }
                }
            }
            bringToFront()
        }.also {
            adUiContainer.addView(it)
        }

        // A 32 dp button pinned top-left even in RTL layouts, 16 dp from the top; it only reports
        // onAdCanceled and does not stop playback itself.
        cancelButton = Button(context).apply {
            id = R.id.cancelButton
            alpha = 0f
            background = ResourcesCompat.getDrawable(resources, R.drawable.cancel, null)!!
            layoutParams = FrameLayout.LayoutParams(
                (Utils.getDp(context) * 32).toInt(),
                (Utils.getDp(context) * 32).toInt()
            ).apply {
                layoutDirection = View.LAYOUT_DIRECTION_LTR
                gravity = Gravity.TOP or Gravity.START
                topMargin = (Utils.getDp(context) * 16).toInt()
            }

            setOnClickListener {
                adPlayerCallback?.onAdCanceled()
            }
        }.also {
            adUiContainer.addView(it)
        }

        // Built last, after the views it fades exist.
        controlsHandler = Handler(Looper.getMainLooper())
        controlsOutRunnable = Runnable {
            playPauseIcon?.let { fadeOut(it) }
            cancelButton?.let { fadeOut(it) }
        }
    }

    /**
     * AlphaAnimation changes only how the view is drawn, so alpha is set to 0 at the end to make
     * the hidden state stick and match the toggle checks. The end also re-enables clickView after
     * its tap disabled it.
     */
    private fun fadeOut(view: View) {
        val fadeOut = AlphaAnimation(1f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseClickView?.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.alpha = 0f
                    clickView?.isEnabled = true
                }
            })
        }
        view.startAnimation(fadeOut)
    }

    /**
     * Mirror of fadeOut: shows the play/pause hit area as the fade starts, and sets alpha to 1 and
     * re-enables clickView at its end.
     */
    private fun fadeIn(view: View) {
        val fadeIn = AlphaAnimation(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseClickView?.visibility = View.VISIBLE
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.alpha = 1f
                    clickView?.isEnabled = true
                }
            })
        }
        view.startAnimation(fadeIn)
    }

    /**
     * Pod index values as IMA reports them: 0 for a preroll, -1 for a postroll and 1 upward for
     * midrolls, so the second midroll is 2. none (-2) is this class's value for no break yet.
     */
    object PodIndex {
        val none = -2
        val postroll = -1
        val preroll = 0
        val midroll = 1..Short.MAX_VALUE
    }

    /**
     * Defaults are read from the enclosing AdPlayer when the object is built, so they capture the
     * current break. podIndexFallback is the break count clamped at 0, giving 0 even before any
     * break.
     */
    inner class AdPlayerReportParams(
        val ksContentPositionInSeconds: Long,
        val creative_url: String = playUrl,
        val pod_id: String = this@AdPlayer.pod_id,
        val ad_id: String = adId,
        val ad_unit_name: String = adUnitName,
        val podIndexFallback: Int = adBreakCount.coerceAtLeast(0)
    )
}
