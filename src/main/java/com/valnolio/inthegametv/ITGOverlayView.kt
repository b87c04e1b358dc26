/*
 * Hosts an interactive overlay above a host video player: it loads a channel schedule, tracks the
 * host player's state, and shows flexi interactions while sending requests back to the host
 * through `listener`. `load` writes account and channel values into `LibraryModule` and this
 * view's fields, then cancels any earlier load and starts `loadChannel`. That path authenticates
 * on the IO dispatcher, then either restores a saved state or fetches channel info;
 * `updateChannelInfo` sets `isChannelInitialized`, which seeks and injections check before they
 * run. Player reports, key events, taps and lifecycle calls go to lazily built controllers, which
 * share this view's state through lambdas that read it when called. View work runs on
 * `mainITGDispatcher` and logging on `internalLogITGDispatcher`, each in its own coroutine.
 */
package com.valnolio.inthegametv

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Parcelable
import android.os.Process
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.GlideModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.model.logs.CountClockLog
import com.valnolio.inthegametv.domain.useCase.activity.FindActivities
import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.domain.useCase.channel.SetChannelInfo
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetAllBlockedForSession
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetITGMuted
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.AnalyticsUtils
import com.valnolio.inthegametv.utils.DeviceClassifier
import com.valnolio.inthegametv.utils.DeviceInfoExtractor
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RemoteFontManager
import com.valnolio.inthegametv.utils.SwipeGestureListener
import com.valnolio.inthegametv.utils.SwipeListener
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import java.lang.ref.WeakReference
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UIThreadWatchdog

/**
 * Main ITG overlay view.
 *
 * Uses specialized components:
 * - ITGClockController - Manages video clocks and timing
 * - ITGLiveInjectionController - Handles live stream injection
 */
class ITGOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    itgEnvironment: ITGEnvironment = ITGEnvironment.V2_7
) : LifecycleAwareFrameLayout(context, attrs, defStyleAttr), SwipeListener {
    /**
     * The secondary constructors all pass null attributes and a zero style. The Activity and View
     * forms differ only in where the context comes from.
     */
    constructor(activity: Activity, itgEnvironment: ITGEnvironment) : this(activity, null, 0, itgEnvironment)

    constructor(context: Context, itgEnvironment: ITGEnvironment) : this(context, null, 0, itgEnvironment)

    constructor(view: View, itgEnvironment: ITGEnvironment) : this(view.context, null, 0, itgEnvironment)

    /**
     * `ITG_STATE_KEY` has the same text as the key `load` reads from the nested "itgState" bundle.
     * `TAG` is used for the weak-device message in `load`.
     */
    companion object {
        const val ITG_STATE_KEY = "ITG_STATE_KEY"
        private const val TAG = "Inthegame"
    }

    /**
     * Holds the last state given to `playerChangedState`. It starts as null, so the first report's
     * `visibleContent` always differs from the stored one and causes a `close()`.
     */
    private var currentPlayerState: ITGVideoState? = null
    /**
     * Set from `virtualChannels` in `load`. The configuration controller's reload lambda reads it
     * again, so a reload uses the same extra slugs as the last load.
     */
    internal var extraDataSlugs: List<String>? = null
    private var foreignID: String? = null
    /**
     * Set to true in `updateChannelInfo`. `executeSeek`, every injection entry point,
     * `scheduleFlexi` and the live re-init in `onAttachedToWindow` do nothing while it is false.
     */
    internal var isChannelInitialized: Boolean = false
    var listener: ITGOverlayListener? = null
    /**
     * Each of these jobs is cancelled before it is replaced, so at most one channel load, one
     * memory poller, one session collector and one watchdog starter belong to this view at a time.
     */
    private var loadChannelJob: Job? = null
    private var observeJob: Job? = null
    private var sessionJob: Job? = null
    private var uiThreadWatchdogJob: Job? = null
    private var videoView: View? = null

    // Watchdog with its default intervals; the callback is invoked when the UI thread stalls.
    private val uiThreadWatchdog = UIThreadWatchdog(onANRHappened = UiThreadWatchdogCallback(this))

    /**
     * Written by `load`. When `channelSlug` is empty, authentication uses `accountId` in its
     * place.
     */
    internal var accountId: String = ""
    internal var channelSlug: String = ""
    internal var vars: Map<String, Any> = emptyMap()
    /**
     * True until the first `load` that gets past the device check. Every later `load` calls
     * `resetContents` before it loads again.
     */
    private var isStarting = true

    /**
     * The list lives in `UseCaseModule`, not in this view. Every assignment refreshes the clocks,
     * even one that sets the same list again.
     */
    var adsMetadata: List<AdItemMetadata>
        get() = UseCaseModule.getAdsMetadata(Unit)
        set(value) {
            UseCaseModule.setAdsMetadata(SetAdsMetadata.Param(value))
            clockController.initiateRefreshClocks()
        }

    /**
     * Controllers are created on first use and reach this view only through the members handed
     * to their constructors.
     */
    internal val configurationController: ITGConfigurationController by lazy {
        // Each lambda reads view state at the moment the controller calls it, so the controller
        // always sees the current binding, context and slugs. The `{ binding = it }` lambda lets
        // the controller swap the inflated binding. The reload lambda always passes a null saved
        // state and reuses `extraDataSlugs`.
        ITGConfigurationController(
            lifecycleScope, { binding }, { removeAllViews() }, { context }, { resources }, { this },
            { attachVideoInternal() }, { prepareGestures() }, { if (it != null) initializeITGFromBundle(it) },
            { loadChannelJob = loadChannel(null, extraDataSlugs) }, { stopChannelLoad() }, { binding = it },
            { layoutDirection = it }, flexiController, clockController, quickLogController, liveController,
            { retryUntilMainThreadHealthy(100, 15, 5000) }
        )
    }

    /**
     * Gets the lifecycle scope through a lambda, so the scope is looked up on each use and not
     * when the controller is built.
     */
    private val keyController: ITGKeyController by lazy {
        ITGKeyController(flexiController, interactionController) { lifecycleScope }
    }
    /**
     * Takes the two clock position estimators as suppliers, so displayed interactions read
     * positions when they need them.
     */
    internal val interactionController: ITGInteractionController by lazy {
        ITGInteractionController(
            flexiController,
            { clockController.estimateCurrentVideoPosition() },
            { clockController.estimateCurrentRelativePosition() })
    }
    /**
     * The factory is invoked at once with this view, and its result is kept as the clock
     * controller for the life of the view.
     */
    internal val clockController by lazy { ClockControllerFactory(this)() }
    /**
     * `buildGeneralContext()()` builds a new logger context on every call of the last lambda. The
     * display lambda routes live interactions through the same `interactionController` that manual
     * injections use.
     */
    internal val liveController by lazy {
        ITGLiveInjectionController(
            lifecycleScope, { refreshData() }, { activity, options -> interactionController.displayInteraction(activity, options) },
            { calcITGViewPortSpecs() }, { clockController.estimateCurrentVideoPosition() },
            { clockController.estimateCurrentRelativePosition() }, { buildGeneralContext()() })
    }
    /**
     * Pause-ad logic gets callbacks to show its pause clock, to close the current flexi, and to
     * read the viewport, orientation and clock positions.
     */
    private val pauseAdController by lazy {
        PauseAdController(
            { displayPauseClock(it) }, { closeFlexi() }, { lifecycleScope }, { calcITGViewPortSpecs() },
            { DeviceUtils.orientation(context) }, { clockController.estimateCurrentVideoPosition() },
            { clockController.estimateCurrentRelativePosition() })
    }
    /**
     * Quick logs draw into the `quickLog` and `quickLogMemory` views of the current binding.
     */
    internal val quickLogController by lazy { QuickLogController({ binding.quickLog }, { binding.quickLogMemory }) { lifecycleScope } }
    /**
     * Sound, resize and undo requests go through the retrying wrappers with timing values 100, 15
     * and 5000. Analytics events are tagged with this view's `channelSlug`. The pause lambda
     * reports true only when the health-checked call returns a non-null result. Play, pause and
     * end-of-presentation callbacks reach the host only through `runSuspendIfMainThreadIsHealthy`.
     */
    internal val flexiController by lazy {
        FlexiController(
            { this }, lifecycleScope, { binding.flexi }, { changeSound(it) }, { undoChangeSoundRetry(100, 15, 5000) },
            { rect, objectFit, duration -> retryResizeVideoRect(15, 100, 5000, this, rect, duration, objectFit) },
            { undoResizeVideoRectRetry(100, 15, 5000, it) }, { info, type -> sendAnalyticsEvent(info, type, channelSlug) },
            { executeSeek(it) }, { handleCustomMessage(it) }, FlexiCustomUrlHandler(this), FlexiInjectHandler(this),
            { runSuspendIfMainThreadIsHealthy { listener?.itgRequestedVideoPlay() } },
            { runSuspendIfMainThreadIsHealthy { listener?.itgRequestedVideoPause() } != null },
            { clockController.isVideoPaused }, { clockController.estimateCurrentVideoPosition() },
            { clockController.estimateCurrentRelativePosition() }, { FlexiWillPresentAdAction(this)(it) },
            { FlexiDidPresentContentAction(this)() },
            { runSuspendIfMainThreadIsHealthy { FlexiDidEndPresentingAction(0, this, it)() } })
    }

    /**
     * Wraps the default focus search result in `focusSearch`.
     */
    private val focusHelper by lazy { ITGFocusHelper() }

    /**
     * Reads playback position and pause state from the clock controller and hands due items to
     * `injectFlexi`.
     */
    private val flexiScheduleController by lazy {
        ITGFlexiScheduleController({ lifecycleScope }, { clockController.estimateCurrentVideoPosition() },
            { clockController.isVideoPaused }) { injectFlexi(it) }
    }

    /**
     * Assigned in the init block before anything reads it. The configuration controller can
     * replace it later through its setter lambda.
     */
    internal lateinit var binding: ViewItgOverlayBinding

    /**
     * The init block runs after the property initializers above it, so the watchdog already exists
     * here while every lazy controller is still unbuilt.
     */
    init {
        // The view's own context is used to inflate, attaching to this layout.
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        // Runs DI and observers before any host call. Building a view therefore starts the session
        // and analytics collectors and the UI-thread watchdog.
        init(itgEnvironment)
    }

    /**
     * Both flags are read from the session use cases on every call; this view stores no copy.
     */
    fun isBlockedAll(): Boolean {
        return UseCaseModule.isAllBlocked(Unit)
    }

    fun isBlockedAllIncludingPauseAd(): Boolean {
        return UseCaseModule.isAllBlockedIncludingPauseAd(Unit)
    }

    /**
     * Runs as up to three separate coroutines: the block flag and the close go on the main ITG
     * dispatcher, and the log goes on the log dispatcher. Overlays are closed only when blocking.
     * The log holds a `WeakReference`, so if the view has been collected before the log runs,
     * nothing is sent.
     */
    fun blockAll(block: Boolean, includingPauseAds: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) { blockAllAction(block, includingPauseAds) }
        if (block) {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) { close() }
        }
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            blockAllLogAction(
                block, includingPauseAds, WeakReference(this@ITGOverlayView)
            )
        }
    }

    /**
     * Works the same way as `blockAll`: it sets the muted flag, closes the overlay only when
     * muting, and logs through a weak reference.
     */
    fun mute(muted: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) { muteAction(muted) }
        if (muted) lifecycleScope.launch(LibraryModule.mainITGDispatcher) { close() }
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            muteLogAction(muted, WeakReference(this@ITGOverlayView))
        }
    }

    fun isMuted(): Boolean {
        return UseCaseModule.isITGMuted(Unit)
    }
    /**
     * Returns at once, and all the work runs in one coroutine on the main ITG dispatcher. The
     * channel load itself continues in `loadChannelJob`. The saved state is read only from
     * `savedState`'s "itgState" sub-bundle.
     */
    fun load(
        accountId: String,
        channelSlug: String,
        userBroadcasterForeignID: String?,
        virtualChannels: List<String>?,
        vars: Map<String, Any>,
        savedState: Bundle?,
        enableLogs: Boolean
    ) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // A device classified as CLASS_A stops the load here. No field is updated,
            // `isStarting` stays as it was, and no channel is loaded.
            if (DeviceClassifier.classify(DeviceInfoExtractor.extractDeviceMetadata(this@ITGOverlayView.context)) == DeviceClassifier.DeviceClass.CLASS_A) {
                Log.d(TAG, "The current device is considered as week, thus ITG init cannot be possible")
                return@launch
            }
            // Asks the host to reset its resize mode before any state changes. Only
            // `IllegalStateException` is absorbed inside that call.
            requestResetResizeModeChangeSafely()
            // These values are written to the module-level `LibraryModule`, not to this view, and
            // the same values are copied to the view's own fields below.
            LibraryModule.apply {
                LibraryModule.accountId = accountId
                LibraryModule.channelSlug = channelSlug
                LibraryModule.foreignId = userBroadcasterForeignID
                LibraryModule.enableLogs = enableLogs
            }
            // Cancels an earlier load before the channel data is released, so an older load job
            // does not keep running beside the new one.
            loadChannelJob?.cancel()
            initData()
            GlideModule.init(this@ITGOverlayView.context, NetworkManager.client)
            quickLogController.disableQuickLogs()
            this@ITGOverlayView.channelSlug = channelSlug
            this@ITGOverlayView.accountId = accountId
            foreignID = userBroadcasterForeignID
            extraDataSlugs = virtualChannels
            this@ITGOverlayView.vars = vars
            // Any flexi still showing from a previous channel is closed before the new one loads.
            closeFlexi()
            // The reset-resize attempt starts with the count 0 and runs through the health-checked
            // helper inside `executeAsync`.
            executeAsync {
                runSuspendIfMainThreadIsHealthy { with(ResetResizeModeAttempt(0, this@ITGOverlayView)) { invoke() } }
            }
            // On the first load there is nothing to reset. From the second load on, the
            // configuration controller clears its contents first.
            if (!isStarting) {
                configurationController.resetContents()
            }
            isStarting = false
            // From API 33 the typed `getParcelable` is used. Older versions use the untyped form
            // with a safe cast, so a value of any other type becomes null and the channel loads
            // fresh.
            val itgState =
                savedState
                    ?.getBundle("itgState")
                    ?.let { bundle ->
                        if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable("ITG_STATE_KEY", ITGSavedState::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>("ITG_STATE_KEY") as? ITGSavedState
                        }
                    }
            // A null `itgState` means a fresh load, which also lets authentication send the "open"
            // analytics event.
            loadChannelJob = loadChannel(itgState, virtualChannels)
            prepareGestures()
            // Orientation is set up from the current configuration and display once the load has
            // started; memory polling restarts after that.
            configurationController.configureOrientation(resources.configuration, display)
            observeMemoryStatus()
        }
    }

    /**
     * Each call of the returned lambda makes a new context with four null fields and two position
     * suppliers. The clock is read when the logger calls a supplier, not when the context is
     * built.
     */
    internal fun buildGeneralContext(): () -> ITGLogger.ITGContextInternal =
        {
            ITGLogger.ITGContextInternal(
                null,
                null,
                null,
                null,
                { clockController.estimateCurrentVideoPosition() },
                { clockController.estimateCurrentRelativePosition() }
            )
        }

    /**
     * The reference is kept so that `attachVideoInternal` can put the same view back when the
     * configuration controller asks for it again.
     */
    fun attachVideoView(videoView: View?) {
        this.videoView = videoView
        attachVideoInternal()
    }

    fun detachVideoView() {
        this.videoView = null
        detachVideoInternal()
    }

    fun onStart(): Job =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            configurationController.onStart()
        }

    /**
     * The inner launch is stored as `loadChannelJob`, so a later `load` or `stopChannelLoad`
     * cancels the refresh. The returned outer job finishes as soon as the refresh has been
     * started.
     */
    fun refreshData(): Job =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            loadChannelJob?.cancel()
            quickLogController.disableQuickLogs()
            loadChannelJob =
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    refreshChannelInfo()
                }
        }

    /**
     * The close is logged in the background. The return value comes only from the key controller's
     * back-press handling, with `force` passed through.
     */
    fun close(force: Boolean = false): Boolean {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            with(CloseEventLogger(force, this@ITGOverlayView)) { invoke() }
        }
        return keyController.handleBackPressIfNeeded(force)
    }

    /**
     * The key controller sees each event first. Normal view dispatch runs only when the key
     * controller returns false.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = keyController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

    /**
     * The state log and the handling run separately. A change of `visibleContent` (for example
     * CONTENT to AD) closes the overlay before the new state is stored.
     */
    fun playerChangedState(playerState: ITGVideoState) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logPlayerStateChange(playerState)
        }
        executeAsync {
            val previous = currentPlayerState
            if (previous?.visibleContent != playerState.visibleContent) {
                close()
            }
            currentPlayerState = playerState
            // An ad is added to `adsMetadata` only when its id is new. For example, with "a1"
            // already listed, a report for "a1" leaves the list as it was, but the list is still
            // assigned back, so the clocks refresh anyway.
            if (playerState.visibleContent == ITGVisibleContent.AD) {
                val newAdsMetadata = adsMetadata.toMutableList()
                if (newAdsMetadata.none { it.id == playerState.adId }) {
                    newAdsMetadata.add(
                        AdItemMetadata(
                            playerState.adId,
                            playerState.adTime,
                            playerState.adDuration
                        )
                    )
                }
                adsMetadata = newAdsMetadata
            }
            // The status is forwarded as if it came from the host (`initiatedBySDK` false). A
            // pause also passes `playWhenReady` true.
            when (playerState.videoStatus) {
                ITGVideoStatus.PLAYING -> videoPlaying(playerState.videoTime, false)
                ITGVideoStatus.PAUSED -> videoPaused(playerState.videoTime, false, true)
            }
        }
    }

    /**
     * The event is logged separately. The pause-ad controller is told only while the configuration
     * controller is neither stopped nor paused. Clocks and pending scheduled flexis are updated in
     * every case.
     */
    fun videoPaused(
        time: Long,
        initiatedBySDK: Boolean,
        playWhenReady: Boolean
    ) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            sendVideoPausedEvent(time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            if (!configurationController.isStopped && !configurationController.isPaused) {
                pauseAdController.videoPaused(initiatedBySDK, playWhenReady)
            }
            clockController.videoPaused(time)
            flexiScheduleController.cancelScheduledFlexis()
        }
    }

    /**
     * After the clock moves to `time`, scheduled flexis are cancelled if the video is paused and
     * planned again from the new position if it is playing.
     */
    fun videoSought(time: Long) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            soughtLog(time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            clockController.videoSought(time)
            if (clockController.isVideoPaused) {
                flexiScheduleController.cancelScheduledFlexis()
            } else {
                flexiScheduleController.scheduleFlexis()
            }
        }
    }

    /**
     * This mirrors `videoPaused`: the pause-ad controller is told only while the view is active,
     * the clock resumes at `time`, and the flexi schedule is rebuilt.
     */
    fun videoPlaying(time: Long, initiatedBySDK: Boolean) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            sendVideoPlayingEvent(time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            if (!configurationController.isStopped && !configurationController.isPaused) {
                pauseAdController.videoPlaying(initiatedBySDK)
            }
            clockController.videoPlaying(time)
            flexiScheduleController.scheduleFlexis()
        }
    }

    /**
     * Live mode is handed straight to the live injection controller on the main ITG dispatcher.
     */
    fun setLiveMode(enabled: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            liveController.setLiveMode(enabled)
        }
    }

    fun onCreate() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onCreate")
            // Each lifecycle forwarder catches every exception and prints it only when
            // `LibraryModule.enableLogs` is true, so a failure in the controller does not reach
            // the host.
            configurationController.onCreate()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onResume() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onResume")
            configurationController.onResume()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onPause() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onPause")
            configurationController.onPause()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onStop() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onStop")
            configurationController.onStop()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onDestroy() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onDestroy")
            // Own scope, so the log job is not tied to the view's lifecycle scope
            CoroutineScope(LibraryModule.internalLogITGDispatcher).launch {
                logDeinit()
            }
            // The configuration controller is destroyed only after the deinit log has been
            // launched on its own scope.
            configurationController.onDestroy()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    //region View methods

    fun onDestroyView() =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            try {
                Logger.d(
                    this@ITGOverlayView.javaClass.simpleName,
                    "instance: ${
                        Integer.toHexString(
                            System.identityHashCode(
                                this@ITGOverlayView
                            )
                        )
                    },\n onDestroyView"
                )
                // Works like the other lifecycle forwarders: it logs with this instance's identity
                // hash and swallows any exception.
                configurationController.onDestroyView()
            } catch (ex: Exception) {
                if (LibraryModule.enableLogs) ex.printStackTrace()
            }
        }

    //endregion

    //region Init

    private fun init(environment: ITGEnvironment) {
        // A view without an id gets a generated one. Android keys a view hierarchy's saved state
        // by view id.
        if (id == View.NO_ID) {
            id = generateViewId()
        }
        // DI is set up first, then channel data is cleared, then the session and analytics
        // collectors start, and `FlexiStorage` is initialized last.
        initDI(environment)
        initData()
        observeSession()
        observeEvents()
        FlexiStorage.init(context)

        // Any earlier watchdog starter is cancelled before a new one is launched.
        uiThreadWatchdogJob?.cancel()
        uiThreadWatchdogJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            uiThreadWatchdog.start()
        }
    }

    /**
     * Polls memory about every 10 seconds while the job is active. An exception inside one pass is
     * caught within the loop, so polling carries on. A new call cancels the previous poller.
     */
    private fun observeMemoryStatus() {
        observeJob?.cancel()
        observeJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            while (isActive) {
                try {
                    val memoryInfo = ActivityManager.MemoryInfo()
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memoryInfo)

                    // Both values are kept at least 1, so the percentage never divides by zero.
                    // For example, total 4096 MB with 1024 MB available gives 3072 MB used and
                    // 75%.
                    val total = memoryInfo.totalMem.coerceAtLeast(1L)
                    val free = memoryInfo.availMem.coerceAtLeast(1L)
                    val used = total - free
                    val usedPercent = (used * 100) / total

                    val runtime = Runtime.getRuntime()
                    // Java heap headroom in MB is the max heap minus the heap in use, each
                    // truncated to whole MB. For example, max 256 MB, total 100 MB and free 40 MB
                    // gives 256 - 60 = 196.
                    val availHeap = runtime.maxMemory()
                        .div(1024L * 1024L) -
                            ((runtime.totalMemory() - runtime.freeMemory()).div(1024L * 1024L))

                    Logger.d(
                        "MC_PERF_TEST",
                        "instance: ${
                            Integer.toHexString(
                                System.identityHashCode(
                                    this@ITGOverlayView
                                )
                            )
                        },\n" +
                                "total:${total / (1024L * 1024L)} free:${free / (1024L * 1024L)} availHeapSizeInMB:${availHeap} used:${used / (1024L * 1024L)} ${usedPercent}%"
                    )
                    // The thread count comes from the stack trace map's key set, so it covers live
                    // threads the VM can report.
                    val activeThreads = Thread.getAllStackTraces().keys
                    Logger.d(
                        "MC_PERF_TEST",
                        "instance: ${
                            Integer.toHexString(
                                System.identityHashCode(
                                    this@ITGOverlayView
                                )
                            )
                        },\n" +
                                "Total threads = ${activeThreads.size}"
                    )

                    // The detailed dump and the "Current status" event are produced on each pass,
                    // before the delay.
                    logMem(context)
                    delay(10000) // Check every 10 seconds
                } catch (e: Exception) {
                    if (LibraryModule.enableLogs) e.printStackTrace()
                }
            }
        }
    }

    /**
     * Collects Java, native, process and system memory figures. It always sends a "Current status"
     * log event, and dumps a full text report only when logs are enabled.
     */
    private fun logMem(context: Context) {
        val pid = Process.myPid()

        val rt = Runtime.getRuntime()
        val usedRuntime = rt.totalMemory() - rt.freeMemory()
        val maxRuntime = rt.maxMemory()
        // Kept at zero or above, so the reported estimate of available heap is never negative.
        val availRuntime = (maxRuntime - usedRuntime).coerceAtLeast(0)

        val mi = Debug.MemoryInfo()
        Debug.getMemoryInfo(mi)

        // With no stats map from the platform, the dump lists no entries and does not fail.
        val stats: Map<String, String> = mi.memoryStats ?: emptyMap()

        // `!!` throws if the service is missing. In the poller, that exception is caught by the
        // loop's handler.
        val am = context.getSystemService(ActivityManager::class.java)!!
        val sys = ActivityManager.MemoryInfo().also(am::getMemoryInfo)
        val memoryClass = am.memoryClass
        val largeMemoryClass = am.largeMemoryClass
        val isLowRamDevice = am.isLowRamDevice

        val nativeSizeMb = bytesToMb(Debug.getNativeHeapSize())
        val nativeAllocMb = bytesToMb(Debug.getNativeHeapAllocatedSize())
        val nativeFreeMb = bytesToMb(Debug.getNativeHeapFreeSize())

        // If stack traces cannot be collected, the count is reported as -1.
        val threadCount = try {
            Thread.getAllStackTraces().size
        } catch (_: Throwable) {
            -1
        }

        val lowMemory = sys.lowMemory
        val availMemory = sys.availMem.coerceAtLeast(1L) / (1024L * 1024L)
        // Despite its name, this is a text summary of native and runtime heap figures in MB, and
        // that text is sent as "available memory".
        val availMemoryInMb =
            "Native:\n native heap free ${nativeFreeMb} MB, native heap allocated ${nativeAllocMb} MB, native heap size ${nativeSizeMb} MB, Runtime:\nused=${
                bytesToMb(usedRuntime)
            } MB / max=${
                bytesToMb(maxRuntime)
            } MB / ~avail=${
                bytesToMb(availRuntime)
            } MB"

        // Send current status event
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            // The watchdog's `lastKnowThreshold` and the module's health flag are read when the
            // log coroutine runs, not when the memory figures were taken.
            val latency = uiThreadWatchdog.lastKnowThreshold
            val healthy = LibraryModule.isMainThreadHealthy
            ITGLogger.sendLogEvent(
                "Current status", mapOf(
                    "main thread latency" to latency,
                    "is main thread healthy" to healthy,
                    "is low memory" to lowMemory,
                    "available memory" to availMemoryInMb
                ), buildGeneralContext()
            )
        }

        // Summary keys to dump from the memory stats map
        val cameraishKeys = listOf(
            "summary.java-heap",
            "summary.native-heap",
            "summary.code",
            "summary.stack",
            "summary.graphics",
            "summary.private-other",
            "summary.system",
            "summary.total-pss",
            "summary.total-swap",
            "summary.total-swap-pss",
        )

        // Uses the same instance hash prefix as the other logs. The report is built only when logs
        // are enabled.
        if (LibraryModule.enableLogs)Logger.d(
            "MC_PERF_TEST", "instance: ${
                Integer.toHexString(
                    System.identityHashCode(
                        this
                    )
                )
            },\n" + buildString {
                appendLine("pid=$pid")
                appendLine("Runtime heap (MB):")
                appendLine("  used=${bytesToMb(usedRuntime)} / max=${bytesToMb(maxRuntime)} / ~avail=${bytesToMb(availRuntime)}")
                appendLine("Native heap (MB):")
                appendLine("  size=$nativeSizeMb, allocated=$nativeAllocMb, free=$nativeFreeMb")
                appendLine("System memory (MB):")
                // Reading `totalMem` is wrapped in `runCatching`, so a failure there prints -1 and
                // the rest of the line still appears.
                appendLine("  avail=${bytesToMb(sys.availMem)}, total=${runCatching { bytesToMb(sys.totalMem) }.getOrDefault(-1)}, threshold=${bytesToMb(sys.threshold)}, lowMemory=${sys.lowMemory}")
                appendLine("Device memory class (MB): memClass=$memoryClass, largeClass=$largeMemoryClass, lowRamDevice=$isLowRamDevice")
                appendLine("Threads: $threadCount")

                appendLine()
                appendLine(logMemDumpMemoryInfoFields(mi))
                appendLine()
                appendLine(logMemDumpStatsMap(stats, cameraishKeys))
            }
        )
    }

    /**
     * Integer division truncates. For example, 1572864 bytes gives 1 MB.
     */
    private fun bytesToMb(bytes: Long): Long = bytes / (1024L * 1024L)
    /**
     * The stats values are KB strings. "2048" gives 2, and a null or non-numeric value gives 0.
     */
    private fun kbStrToMb(s: String?): Long = (s?.toLongOrNull() ?: 0L) / 1024L

//endregion

    private fun logMemDumpStatsMap(stats: Map<String, String>, preferred: List<String>): String {
        val sb = StringBuilder()
        val sorted = stats.toSortedMap()

        sb.appendLine("memoryStats (MB) \u2014 preferred:")
        preferred.forEach { key ->
            if (key in sorted) {
                val kb = sorted.getValue(key)
                sb.appendLine("  $key = ${kbStrToMb(kb)} MB ($kb KB)")
            }
        }

        // Remaining keys, in sorted order
        sb.appendLine("memoryStats (MB) \u2014 all keys:")
        sorted.forEach { (k, v) ->
            if (k !in preferred) {
                sb.appendLine("  $k = ${kbStrToMb(v)} MB ($v KB)")
            }
        }
        return sb.toString()
    }

    /**
     * Lists the PSS and dirty or clean page counts, in KB, for the dalvik, native, other and total
     * groups of the given `Debug.MemoryInfo`.
     */
    private fun logMemDumpMemoryInfoFields(memInfo: Debug.MemoryInfo): String {
        val sb = StringBuilder()
        sb.appendLine("Debug.MemoryInfo fields (KB):")
        sb.appendLine("  dalvik: pss=${memInfo.dalvikPss}, privDirty=${memInfo.dalvikPrivateDirty}, sharedDirty=${memInfo.dalvikSharedDirty}")
        sb.appendLine("  native: pss=${memInfo.nativePss}, privDirty=${memInfo.nativePrivateDirty},  sharedDirty=${memInfo.nativeSharedDirty}")
        sb.appendLine("  other : pss=${memInfo.otherPss}, privDirty=${memInfo.otherPrivateDirty}, sharedDirty=${memInfo.otherSharedDirty}")
        sb.appendLine(
            "  total : pss=${memInfo.totalPss}, " +
                    "privDirty=${memInfo.totalPrivateDirty}, " +
                    "privClean=${memInfo.totalPrivateClean}, " +
                    "sharedDirty=${memInfo.totalSharedDirty}, " +
                    "sharedClean=${memInfo.totalSharedClean}, " +
                    "swappablePss=${memInfo.totalSwappablePss}"
        )
        return sb.toString()
    }

    private fun initDI(environment: ITGEnvironment) {
        // The application context is passed, so DI does not hold on to this view's own context.
        LibraryModule.initializeDI(context.applicationContext, environment)
    }

    private fun initData() {
        // Channel data kept in the use-case layer is released both at view creation and at the
        // start of each `load`.
        UseCaseModule.releaseChannelData(Unit)
    }

    private fun observeSession() {
        sessionJob?.cancel()
        sessionJob = null
        // The previous collector is cancelled first, so only one session observer runs at a time.
        // Sessions that arrive while the view is detached from the window are dropped by the
        // filter.
        // Each session update first tells the flexi controller that the internal vars changed.
        sessionJob = FlexiSessionFlow(SessionResourceFlow(UseCaseModule.observeSession(Unit)), this)
            .map { session -> session?.takeIf { isAttachedToWindow } }
            .filterNotNull()
            .launchIn(lifecycleScope)
    }

    /**
     * Only `Resource.Success` snapshots reach the listener; other resources are dropped. Each call
     * goes through the health-checked helper with timing values 100, 15 and 5000, on the IO
     * dispatcher. The collection ends with `lifecycleScope`.
     */
    private fun observeEvents() {
        UseCaseModule.observeAnalyticsEventSnapshots(Unit)
            .mapNotNull { resource -> if (resource is Resource.Success) resource.value else null }
            .onEach { snapshot ->
                withContext(Dispatchers.IO) {
                    runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                        listener?.itgDidProcessAnalyticEvent(snapshot)
                    }
                }
            }
            .flowOn(Dispatchers.IO)
            .launchIn(lifecycleScope)
    }

    internal fun prepareGestures() {
        // Swipe gestures are not attached on TV devices
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Swipe handling is attached only when a `UiModeManager` exists and the mode is not
        // television. A missing manager therefore also leaves the touch listener unset.
        if (uiModeManager != null && uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
            setOnTouchListener(SwipeGestureListener(this))
        }
    }

    /**
     * Any live injection is closed and the runtime vars are set before authentication. The "open"
     * analytics event on authentication is sent only when there is no saved state to restore.
     */
    private fun loadChannel(
        savedState: ITGSavedState? = null,
        virtualChannels: List<String>? = null
    ): Job = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        liveController.close()
        RepositoryModule.channelRepository.setRuntimeVars(vars)
        authenticate(sendAnalytics = savedState == null) {
            loadChannelContent(savedState, virtualChannels)
        }
    }

    private suspend fun loadChannelContent(savedState: ITGSavedState?, virtualChannels: List<String>?) {
        // A valid saved schedule is restored instead of loading the channel again.
        if (savedState?.isValid() == true) configurationController.restoreState(savedState, vars)
        else getChannelInfo(false, virtualChannels ?: emptyList(), vars)
    }

    /**
     * Cancels the load and drops the reference, so a later cancel is a no-op.
     */
    internal fun stopChannelLoad() {
        loadChannelJob?.cancel()
        loadChannelJob = null
    }

    /**
     * Authentication and the callback both run on the IO dispatcher. The callback runs only when
     * `authenticateInternal` returns true.
     */
    internal suspend fun authenticate(
        sendAnalytics: Boolean = true,
        onAuthenticated: suspend () -> Unit,
    ) = withContext(Dispatchers.IO) {
        if (authenticateInternal(sendAnalytics = sendAnalytics)) onAuthenticated()
    }

    /**
     * Results map as follows: Success with `AuthResult.Error` gives false; Success with `Open`
     * gives true and may send "open"; any other Success gives true; Failure is logged and gives
     * false. Any other resource type also gives false.
     */
    private suspend fun authenticateInternal(sendAnalytics: Boolean = true): Boolean {
        val resource = UseCaseModule.authenticateUseCase(
            AuthenticateUseCase.AuthenticateParam(
                accountId = accountId,
                channelSlug = channelSlug.ifEmpty { accountId },
                foreignId = foreignID,
                itgContextInternalResolver = buildGeneralContext()
            )
        )
        if (resource is Resource.Success) {
            when (val authResult = resource.value) {
                is AuthResult.Error -> {
                    Logger.d(
                        javaClass.simpleName,
                        "authenticate, network error=${authResult.ex.message}"
                    )
                    return false
                }
                is AuthResult.Open -> if (sendAnalytics) sendAnalyticsOpen()
            }
            return true
        }
        if (resource is Resource.Failure) {
            Logger.d(javaClass.simpleName, "authenticate, error=${resource.throwable.message}")
        }
        return false
    }

    /**
     * Loads channel info
     *
     */
    internal fun getChannelInfo(
        isRefresh: Boolean,
        extraDataSlugs: List<String>,
        vars: Map<String, Any>
    ) {
        // Fonts are prepared with an empty list from the environment's resource base URL. The
        // channel loads with the screen size and device data, and the result flow is collected on
        // `lifecycleScope`.
        Logger.d(this::class.java.simpleName, "getChannelInfo channel $channelSlug")
       RemoteFontManager.prepareFonts(context, emptyList(), LibraryModule.environment.resourceBaseURL)

        val loadChannel = UseCaseModule.loadChannel
        // Screen size of the hosting activity, view size as fallback
        val playerWidth = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenWidth(it) } ?: width
        // If no activity is found, the view's own size is used, which is 0 before the first
        // layout.
        val playerHeight = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenHeight(it) } ?: height
        loadChannel.invoke(
            LoadChannel.LoadChannelParams(
                accountId,
                channelSlug,
                isRefresh,
                extraDataSlugs,
                playerWidth,
                playerHeight,
                foreignID,
                vars,
                buildGeneralContext(),
                AnalyticsUtils.os(context),
                AnalyticsUtils.model()
            )
        ).onEach { resource ->
            if (resource is Resource.Success && resource.value != null) {
                // The quick log records how many schedule entries arrived; a null schedule list
                // counts as 0.
                Logger.quickLog(
                    CountClockLog(CountClockLog.CountClockLogData(resource.value.schedule.schedule?.size ?: 0))
                )
                // A Success with a null value is logged as a failure, like any other non-success
                // resource.
                updateChannelInfo(resource.value.schedule)
            } else {
                Logger.e(this@ITGOverlayView::class.simpleName, "Failed to get channel info")
            }
        }.launchIn(lifecycleScope)
    }


    /**
     * Applies the loaded channel info
     */
    private fun updateChannelInfo(
        info: Schedule
    ) = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(
                this@ITGOverlayView::class.java.simpleName,
                "updateChannelInfo overlayRequestedVideoTime"
            )

            if (info.shouldShowQuickLogs()) {
                quickLogController.observeQuickLogs()
            } else {
                quickLogController.disableQuickLogs()
            }

            isChannelInitialized = true


            processMediaMetadata(info)

            // Clocks are refreshed only after the init time and live setup, so `refreshClocks`
            // works from the new schedule's start time.
            clockController.initializeTime = info.initTime

            withContext(Dispatchers.IO) { runSuspendIfMainThreadIsHealthy { listener?.itgLoadedChannel() } }
            liveController.initLiveIfNeededAsync(context, accountId, info)
            withContext(Dispatchers.IO) { runSuspendIfMainThreadIsHealthy { sendAnalyticsOpen() } }
            clockController.refreshClocks()

            Logger.d(this@ITGOverlayView::class.java.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\nGot channel info")
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    /**
     * Seeks before the channel is initialized are dropped. Otherwise the host is asked to seek, and
     * the clock re-plans when the player reports the seek.
     */
    internal fun executeSeek(timestamp: Long) = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        if (isChannelInitialized) {
            try {
                executeSeekBlock(timestamp)
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
            }
        }
    }


    /**
     * Passes custom messages straight to the host as deeplinks on the main ITG dispatcher; a null
     * listener ignores them.
     */
    internal suspend fun handleCustomMessage(customUrl: String) = withContext(LibraryModule.mainITGDispatcher) { listener?.itgReceivedDeeplink(customUrl) }


    /**
     * URL handling for deeplinks
     */
    internal suspend fun handleCustomUrl(customUrl: String) {
        withContext(LibraryModule.mainITGDispatcher) {
            // If there is no context, the block logs the message and returns that string, and
            // nothing is opened.
            val context = context
                ?: return@withContext "handleCustomUrl() - null context".apply {
                    Logger.e(this@ITGOverlayView::class.java.simpleName, this)
                }

            val genericContext = buildGeneralContext().invoke()

            try {
                when {
                    customUrl.contains("https://") -> context.openUrl(customUrl)
                    customUrl.contains("share") -> context.shareDataByIntent(customUrl)
                    customUrl.contains("appstore.apple") -> context.openUrl(
                        "https://itunes.apple.com/?mt=8"
                    )

                    // Store links that no activity can handle fall back to the web store page.
                    customUrl.contains("market") -> {
                        try {
                            context.openUrl(customUrl)
                        } catch (anfe: ActivityNotFoundException) {
                            context.openUrl("https://play.google.com/store/apps/")
                        }
                    }

                    // Feedback links open nothing. They send an "interaction" event with the
                    // `questionId` query value, which is null when the parameter is absent.
                    customUrl.startsWith("inthegame://platform_feedback") -> {
                        val parsedUrl = Uri.parse(customUrl)
                        val questionId = parsedUrl.getQueryParameter("questionId")

                        sendAnalyticsEvent(
                            AnalyticsInfo(
                                null, questionId, null, null,
                                playerTime = clockController.estimateCurrentVideoPosition(),
                                relativeTime = clockController.estimateCurrentRelativePosition()
                            ),
                            "interaction",
                            channelSlug = channelSlug
                        )
                    }

                    else -> {
                        val modifiedUrlString =
                            if (!customUrl.contains("://")) {
                                val urlComponent = customUrl.split("/")[0]
                                val portRegex = "^.+:\\d+$".toRegex() // port check
                                if (urlComponent.contains(".") || portRegex.matches(urlComponent)) {
                                    "http://$customUrl"
                                } else {
                                    customUrl
                                }
                            } else {
                                customUrl
                            }
                        if (modifiedUrlString.startsWith("intent")) {
                            try {
                                context.openUrl(modifiedUrlString)
                            } catch (anfe: ActivityNotFoundException) {
                                val intent =
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        modifiedUrlString.replace("intent://", "https://").toUri()
                                    )
                                context.openUrl(intent)
                            }
                        } else {
                            context.openUrl(modifiedUrlString)
                        }
                    }
                }

                sendAnalyticsOpen()

            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
                // Any exception, including a second `ActivityNotFoundException` from a fallback,
                // is reported with `FAILED_TO_LOAD`, and the "open" event is skipped.
                genericContext.send(ITGErrorCode.FAILED_TO_LOAD, e.toString()) {
                    "cannot process url $customUrl"
                }
            }
        }
    }


    /**
     * Sends an "open" event with empty ids for this view's channel.
     */
    private suspend fun sendAnalyticsOpen() = withContext(LibraryModule.mainITGDispatcher) {
        val relativePosition = clockController.estimateCurrentRelativePosition()
        val videoPosition = clockController.estimateCurrentVideoPosition()
        sendAnalyticsEvent(
            AnalyticsInfo(
                null, null, null, null,
                relativeTime = relativePosition, playerTime = videoPosition
            ), "open", channelSlug = channelSlug
        )
    }

    /**
     * `relativeTime` and `playerTime` are always overwritten with fresh estimates when the
     * coroutine runs. An empty or blank slug, such as " ", is replaced with this view's
     * `channelSlug`.
     */
    private fun sendAnalyticsEvent(analyticsInfo: AnalyticsInfo, type: String, channelSlug: String = "") =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            var info = analyticsInfo
            // Adding channelSlug
            var slug = channelSlug
            // A blank slug falls back to the overlay's channel slug.
            if (slug.isEmpty() || slug.isBlank()) {
                slug = this@ITGOverlayView.channelSlug
            }

            val relativePosition = clockController.estimateCurrentRelativePosition()
            val videoPosition = clockController.estimateCurrentVideoPosition()
            info = info.copy(relativeTime = relativePosition, playerTime = videoPosition)

            sendAnalytics(info, type, slug)
        }


    /**
     * The live controller is closed on a new scope, not on `lifecycleScope`.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Close live injection
        CoroutineScope(LibraryModule.mainITGDispatcher).launch { liveController.close() }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The display configuration is set up on every attach. Live injection is restarted only
        // for a channel that has already loaded and only when the repository still holds its
        // channel info.
        configurationController.initConfiguration(display)
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            if (isChannelInitialized) {
                UseCaseModule.fetchChannelInfo.invoke(Unit)?.let { channel ->
                    liveController.initLiveIfNeeded(context, accountId, channel)
                }
            }
        }
    }


    //region INITIALIZATION(Live)
    suspend fun calcITGViewPortSpecs(): ITGViewPortSpecs = runSuspendIfMainThreadIsHealthy(
        initialDelay = 100,
        maxAttempts = 15,
        totalTimeout = 5000
    ) {
        val rect = Rect()
        val success = getGlobalVisibleRect(rect)

        if (success && rect.width() > 0) ITGViewPortSpecs(rect.width(), rect.height()) else null
    } ?: ITGViewPortSpecs(0, 0)

    /**
     * Searches this view and its descendants for a `SurfaceView`. The receiver's children are
     * searched only when the receiver has a View parent. Each child's parent is the group itself,
     * so deeper levels are always searched.
     */
    fun View.isSurfaceView(): Boolean {
        val children = (this as? ViewGroup)?.children?.toList()
        return when {
            this is SurfaceView -> return true
            (parent as? View) != null && children != null -> {
                children.any { it.isSurfaceView() }
            }

            else -> false
        }
    }

    /**
     * First asks the host through `NotifyResizeModeRequested`. If that throws
     * `IllegalStateException`, it retries through `processResizeAttempt` with the given rect. With
     * a null rect, the fallback does nothing.
     */
    suspend fun requestResizeModeChangeSafely(objectFit: Boolean, flexiVideoRect: FlexiVideoRect?) {
        try {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                NotifyResizeModeRequested(this@ITGOverlayView).notifyResizeModeRequested(0, objectFit)
            }
        } catch (e: IllegalStateException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                flexiVideoRect?.let { processResizeAttempt(0, this@ITGOverlayView, objectFit, it) }
            }
        }
    }

    /**
     * Only `IllegalStateException` is caught and printed; any other exception goes to the caller,
     * which for `load` is its coroutine.
     */
    suspend fun requestResetResizeModeChangeSafely() {
        try {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                listener?.overlayRequestedResetResizeMode()
            }
        } catch (e: IllegalStateException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }


    //endregion

    //region TAP-HANDLERS

    override fun onTap() {
        // A tap is passed on to the host as `overlayDidTapVideo` through the health-checked
        // helper.
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                listener?.overlayDidTapVideo()
            }
        }
    }

    override fun getTapAreaWidth(): Int = width

    /**
     * A height of 0 in portrait means the tap area the gesture listener gets has no height.
     */
    override fun getTapAreaHeight(): Int = if (configurationController.isPortrait()) 0 else height

    override fun getRestrictedAreas(): List<SwipeGestureListener.RestrictedArea> = emptyList()

    //endregion

    suspend fun initializeITGFromBundle(channelDetails: Schedule) {
        withContext(LibraryModule.mainITGDispatcher) {
            // The schedule is stored in the use-case layer before it is applied, so later reads of
            // channel info see this schedule.
            UseCaseModule.setChannelInfo(SetChannelInfo.Param(channelDetails))
            updateChannelInfo(channelDetails)
        }
    }

    //region Save-State

    suspend fun saveState(): Bundle = configurationController.saveState()

    /**
     * `outState` is filled by `saveItgState` inside a coroutine launched on the main ITG
     * dispatcher.
     */
    fun onSaveInstanceState(outState: Bundle) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            saveItgState(outState)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes and manual `updateOrientation` calls both go through the same
        // orientation setup with the current display.
        configurationController.configureOrientation(newConfig, display)
    }

    fun updateOrientation() {
        configurationController.configureOrientation(resources.configuration, display)
    }

    //endregion


    //region FLEXI

    fun attachVideoInternal() {
        val child = videoView
        // The container is cleared every time, so it holds at most one video view. With no stored
        // video view, it stays empty.
        binding.flexi.safeFrameLayout.removeAllViews()
        if (child != null) {
            // Step 1: Remove from old parent if any
            (child.parent as? ViewGroup)?.removeView(child)

            // Step 2: Set layout params (MATCH_PARENT to force full-size)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The same full-size params go both to the container's desired layout and to the
            // child.
            binding.flexi.safeFrameLayout.setDesiredLayoutParams(params)
            child.layoutParams = params
            binding.flexi.safeFrameLayout.addView(child)
        }
    }

    private fun detachVideoInternal() {
        binding.flexi.safeFrameLayout.removeAllViews()
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val defaultSearch = super.focusSearch(focused, direction)
        // Android's default search runs first. The focus helper then picks from the focused view
        // and that default.
        return focusHelper.focusSearch(focused, defaultSearch)
    }

    /**
     * Calls before the channel has loaded are dropped without logging. Later calls are logged and
     * injected with the parent "app".
     */
    fun injectFlexiById(creativeId: String) {
        if (!isChannelInitialized) {
            return
        }
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            ITGLogger.sendLogEvent("Public interface called: Flexi injection by id", mapOf("creativeId" to creativeId), buildGeneralContext())
        }
        injectActivityInternal(creativeId, "app")
    }

    //endregion

    internal fun injectActivityInternal(creativeId: String, parent: String): Job {
        // Asks for the one creative with the given id under the current channel's slug. The
        // `{width}`, `{height}` and `{device}` placeholders stay in the string as literals. Any
        // exception is printed only when logs are enabled.
        return lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            try {
                val channel = RepositoryModule.channelRepository.getCurrentChannel()
                val viewportSpecs = calcITGViewPortSpecs()
                val flexis = UseCaseModule.findActivities.invoke(
                    FindActivities.Param(
                        creativesUrl = "${LibraryModule.environment.apiBaseURL}/creatives?slugs=${channel.slug}&w={width}&h={height}&device={device}&creativeIds=$creativeId&limit=1",
                        activityType = ActivityType.FLEXI,
                        overlayWidth = viewportSpecs.w,
                        overlayHeight = viewportSpecs.h,
                        orientation = DeviceUtils.orientation(context),
                        itgContextInternalResolver = { mappedFlexiContext(parent) }
                    )
                )?.creatives

                // Chain each flexi to the ones after it; all but the first wait for the current one to close
                flexis?.forEachIndexed { i, flexi ->
                    flexi.nextFlexis = flexis.drop(i + 1)
                    flexi.waitTillCurrentClose = i > 0
                }
                // Only the first creative is shown. For A, B, C, A gets next [B, C] without
                // waiting, and B gets [C] and waits for the current one to close.
                flexis?.firstOrNull()?.let { flexi ->
                    interactionController.displayInteraction(
                        flexi as IActivity,
                        options = InteractionOptions(InteractionMetadata(parent = parent))
                    )
                }
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Unlike the other injection calls, this one checks `isChannelInitialized` inside the async
     * block. A failed or empty lookup yields an empty list, and `displayInteraction` then gets a
     * null activity.
     */
    fun injectCreativeUrl(url: String): Job {
        return executeAsync {
            if (!isChannelInitialized) return@executeAsync
            try {
                val viewportSpecs = calcITGViewPortSpecs()
                var result = UseCaseModule.findActivities.invoke(
                    FindActivities.Param(
                        creativesUrl = url,
                        activityType = ActivityType.FLEXI,
                        overlayWidth = viewportSpecs.w,
                        overlayHeight = viewportSpecs.h,
                        orientation = runSuspendIfMainThreadIsHealthy { DeviceUtils.orientation(context) },
                        itgContextInternalResolver = { mappedFlexiContext("app") }
                    )
                )?.creatives ?: listOf()
                // `apply` returns the same creative objects, so `result` keeps its order and
                // items. Each follower list is a new `ArrayList` copy of the later items.
                result = result.mapIndexed { i, flexi ->
                    flexi.apply {
                        nextFlexis = ArrayList(result.drop(i + 1))
                        waitTillCurrentClose = i > 0
                    }
                }
                interactionController.displayInteraction(
                    iActivity = result.firstOrNull(),
                    options = InteractionOptions(
                        interactionMetadata = InteractionMetadata(parent = "app")
                    )
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Calls before the channel has loaded are dropped without logging. Scheduling itself is left
     * to the flexi schedule controller.
     */
    fun scheduleFlexi(flexi: List<String>, time: Double) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logScheduleFlexi(flexi, time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            flexiScheduleController.scheduleFlexi(flexi, time)
        }
    }

    /**
     * The creative is fetched and injected inside `executeAsync`; the log runs separately.
     */
    fun injectFlexi(flexiUrl: URL) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logFlexiUrlInjection(flexiUrl)
        }
        executeAsync { fetchAndInjectFlexi(flexiUrl) }
    }

    /**
     * Injects raw JSON with an empty URL and a null duration.
     */
    fun injectFlexi(flexiJson: String) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logFlexiJsonInjection(flexiJson)
        }
        executeAsync {
            withContext(LibraryModule.mainITGDispatcher) {
                injectFlexiInternal(flexiJson, "", null)
            }
        }
    }

    fun injectFlexi(flexis: List<String>) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            ITGLogger.sendLogEvent("Public interface called: Flexi injections", mapOf("flexis" to flexis), buildGeneralContext())
        }
        executeAsync {
            // The JSON strings are injected one after another in list order, within a single async
            // block.
            flexis.forEach { injectFlexiInternal(it, "", null) }
        }
    }

    val anyFocusableInteraction: Boolean
        get() = flexiController.isFlexiFocusable

    /* View Key events management */
    fun isKeyEventConsumable(event: KeyEvent?): Boolean {
        // Calls the key handler with `isComposeUIMode` left false.
        return handleKeyEventIfNeeded(event)
    }

    /**
     * Determines if there is active content being presented.
     */
    val isPresentingContent: Boolean
        get() {
            // An exception while reading the flexi state counts as no content being shown.
            return try {
                flexiController.hasFlexi
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
                false
            }
        }

    /**
     * Closes the currently presented flexi, if any.
     */
    fun closeFlexi() {
        // Any exception from the controller is swallowed, so callers such as `load` carry on.
        try {
            flexiController.closeCurrentFlexi()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The gesture listener reports swipes here, but they are ignored; only taps reach the host.
     */
    override fun onSwipeRight() {
    }

    override fun onSwipeDown() {
    }

    override fun onSwipeLeft() {
    }

    override fun onSwipeUp() {
    }

    /**
     * Most callbacks have empty default bodies. A host must implement
     * `overlayRequestedVideoAspectRatio`, `itgRequestedVideoPause`, `itgRequestedVideoPlay` and
     * `itgRequestedVideoStateChange`.
     */
    interface ITGOverlayListener {

        /**
         * Called when a channel information has been fetched
         *
         * @param streamUrl The url of the stream that was fetched
         */
        fun channelInfoDidLoad(streamUrl: String?) {
        }

        /**
         * Called when the channel has been loaded and applied
         */
        fun itgLoadedChannel() {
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
            // The default reports a duration of 0.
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

        /**
         * Called at the start of every `load`, before any other work.
         */
        fun overlayRequestedResetResizeMode() {
        }

        /**
         * Called from `onTap` through the health-checked helper.
         */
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

    /**
     * The two states the host can be asked to switch to through `itgRequestedVideoStateChange`.
     */
    enum class ITGPlayerState {
        PLAY,
        PAUSE
    }

    /**
     * The ad fields are read only when `visibleContent` is AD. The empty `adId` default would then
     * be recorded as an ad id like any other.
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

    /**
     * `playerChangedState` maps PLAYING to `videoPlaying` and PAUSED to `videoPaused`.
     */
    enum class ITGVideoStatus {
        PLAYING,
        PAUSED
    }

    /**
     * A change between these values closes the overlay in `playerChangedState`.
     */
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

    /**
     * Always switches to the main ITG dispatcher, so callers on other dispatchers can use it.
     */
    internal suspend fun injectFlexiInternal(flexiJson: String, url: String, duration: Long?) {
        withContext(LibraryModule.mainITGDispatcher) {
            flexiController.injectFlexi(flexiJson, url, duration)
        }
    }

    fun handleKeyEventIfNeeded(event: KeyEvent?, isComposeUIMode: Boolean = false): Boolean {
        return try {
            // Every event is logged with its result. An exception counts as not consumed, so the
            // host handles the key itself.
            val consumed: Boolean = keyController.handleKeyEventIfNeeded(event, isComposeUIMode)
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
            // Each of these wrappers does nothing when no listener is set. The call runs through
            // the health-checked helper with its default timing.
            listener?.channelInfoDidLoad(channelDetails.meta.streamUrl)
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
            // Passes null instead of a sound level.
            listener?.itgRequestedVideoSoundLevel(null)
        }

    internal suspend fun resizeVideoRect(flexiVideoRect: FlexiVideoRect, objectFit: Boolean, duration: Long) =
        runSuspendIfMainThreadIsHealthy {
            // The new rect is sent before the resize mode, in the same health-checked block.
            listener?.overlayWillChangeVideoRect(flexiVideoRect.toVideoRect(), duration)
            listener?.overlayRequestedResizeMode(objectFit)
        }

    internal suspend fun undoResizeVideoRect(duration: Long) =
        runSuspendIfMainThreadIsHealthy {
            // Only the reset duration is sent; no rect is needed.
            listener?.overlayWillResetVideoRect(duration)
        }

    //region Public interface logs

    private fun blockAllAction(block: Boolean, includingPauseAds: Boolean) =
        UseCaseModule.setAllBlockedForSession(SetAllBlockedForSession.Param(block, includingPauseAds))

    /**
     * Returns without logging if the view has already been collected.
     */
    private fun blockAllLogAction(block: Boolean, includingPauseAds: Boolean, view: WeakReference<ITGOverlayView>) {
        val overlay = view.get() ?: return
        ITGLogger.sendLogEvent(
            "Public interface called: Block all",
            mapOf("block" to block, "includingPauseAds" to includingPauseAds),
            overlay.buildGeneralContext()
        )
    }

    private suspend fun muteAction(muted: Boolean) = UseCaseModule.setITGMuted(SetITGMuted.Param(muted))

    /**
     * Uses the same weak-reference check as the block-all log.
     */
    private fun muteLogAction(muted: Boolean, view: WeakReference<ITGOverlayView>) {
        val overlay = view.get() ?: return
        ITGLogger.sendLogEvent("Public interface called: Mute", mapOf("muted" to muted), overlay.buildGeneralContext())
    }

    private fun soughtLog(time: Long) =
        ITGLogger.sendLogEvent("Video player state received: video sought", mapOf("videoTime" to time), buildGeneralContext())

    /**
     * `adMetadata` carries the ad id only while an ad is visible, and null otherwise.
     */
    private fun logPlayerStateChange(state: ITGVideoState) = ITGLogger.sendLogEvent(
        "Video player state received",
        mapOf(
            "videoDuration" to state.duration,
            "videoTime" to state.videoTime,
            "videoStatus" to state.videoStatus.name,
            "visibleContent" to state.visibleContent.name,
            "adMetadata" to if (state.visibleContent == ITGVisibleContent.AD) state.adId else null
        ),
        buildGeneralContext()
    )

    //endregion
}
