package com.valnolio.inthegametv

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.GlideModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.utils.DeviceClassifier
import com.valnolio.inthegametv.utils.DeviceInfoExtractor
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// This excerpt is part 2 of 9 of the ITGOverlayView class. It covers loading a channel,
// the overlay's lifecycle hooks, player state handling, pausing and the video view attachment.
// The members it uses that are declared in other parts of the class:
//   var adsMetadata: List<AdItemMetadata>
//   val configurationController: ITGConfigurationController
//   private val keyController: ITGKeyController
//   val clockController: ITGClockController
//   private val pauseAdController: PauseAdController
//   val quickLogController: QuickLogController
//   private val flexiScheduleController: ITGFlexiScheduleController
//   fun videoPlaying(time: Long, initiatedBySDK: Boolean)
//   private fun initData()
//   fun prepareGestures()
//   private fun loadChannel(savedState: ITGSavedState?, virtualChannels: List<String>?): Job
//   suspend fun requestResetResizeModeChangeSafely()
//   fun attachVideoInternal()
//   private fun detachVideoInternal()
//   fun closeFlexi()
//   private fun observeMemoryStatus()
//   class ITGVideoState
class ITGOverlayView @JvmOverloads internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LifecycleAwareFrameLayout(context, attrs, defStyleAttr), SwipeListener {

    companion object {
        private const val TAG = "Inthegame"
    }

    enum class ITGVisibleContent {
        AD,
        CONTENT
    }

    enum class ITGVideoStatus {
        PLAYING,
        PAUSED
    }

    private var loadChannelJob: Job? = null
    private var isStarting = true

    private var currentPlayerState: ITGVideoState? = null
    private var videoView: View? = null

    internal var accountId: String = ""
    internal var channelSlug: String = ""
    internal var extraDataSlugs: List<String>? = null
    internal var vars: Map<String, Any> = mapOf()
    private var foreignID: String? = null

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
            // Devices classified as CLASS_A stop here, so none of the fields below are set and no
            // channel load starts for them.
            if (DeviceClassifier.classify(DeviceInfoExtractor.extractDeviceMetadata(this@ITGOverlayView.context)) == DeviceClassifier.DeviceClass.CLASS_A) {
                Log.d(TAG, "The current device is considered as week, thus ITG init cannot be possible")
                return@launch
            }
            requestResetResizeModeChangeSafely()
            LibraryModule.apply {
                LibraryModule.accountId = accountId
                LibraryModule.channelSlug = channelSlug
                LibraryModule.foreignId = userBroadcasterForeignID
                LibraryModule.enableLogs = enableLogs
            }
            // Cancels any load still running from an earlier call before the shared state is
            // re-initialised, so it cannot keep working with the previous channel's values.
            loadChannelJob?.cancel()
            initData()
            GlideModule.init(this@ITGOverlayView.context, NetworkManager.client)
            quickLogController.disableQuickLogs()
            this@ITGOverlayView.channelSlug = channelSlug
            this@ITGOverlayView.accountId = accountId
            foreignID = userBroadcasterForeignID
            extraDataSlugs = virtualChannels
            this@ITGOverlayView.vars = vars
            closeFlexi()
            executeAsync {
                applyChannelSetup(this@ITGOverlayView)
            }
            // isStarting starts as true, so contents are reset only on the second and later loads.
            if (!isStarting) {
                configurationController.resetContents()
            }
            isStarting = false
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
            // Kept so that a later load or refreshData call can cancel it.
            loadChannelJob = loadChannel(itgState, virtualChannels)
            prepareGestures()
            configurationController.configureOrientation(resources.configuration, display)
            observeMemoryStatus()
        }
    }

    /**
     * Each invocation of the returned function builds a fresh context, reading clockController at
     * that moment.
     */
    internal fun buildGeneralContext(): () -> ITGLogger.ITGContextInternal =
        {
            ITGLogger.ITGContextInternal(
                null,
                null,
                null,
                null,
                clockLogHandler(clockController),
                clockStopHandler(clockController)
            )
        }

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

    fun refreshData(): Job =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // The running load or refresh is cancelled and replaced by the refresh job, so at most
            // one job is tracked in loadChannelJob.
            loadChannelJob?.cancel()
            quickLogController.disableQuickLogs()
            loadChannelJob =
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    refreshChannelData(this@ITGOverlayView)
                }
        }

    fun close(force: Boolean = false): Boolean {
        // Logging runs on its own dispatcher. The return value comes from the key controller
        // straight away, without waiting for the log.
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            closeLogTask(force, this@ITGOverlayView)
        }
        return keyController.handleBackPressIfNeeded(force)
    }

    /**
     * The key controller gets the event first, and the default dispatch runs only if it did not
     * consume the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = keyController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

    fun playerChangedState(playerState: ITGVideoState) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logPlayerStateChange(playerState, this@ITGOverlayView)
        }
        executeAsync {
            val previous = currentPlayerState
            // A switch between ad and content closes the overlay. With no previous state, this
            // counts as a change for any non-null content.
            if (previous?.visibleContent != playerState.visibleContent) {
                close()
            }
            currentPlayerState = playerState
            if (playerState.visibleContent == ITGVisibleContent.AD) {
                // Works on a copy and adds an entry only for an adId not already listed, so
                // repeated AD states for one ad keep a single entry.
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
            when (playerState.videoStatus) {
                ITGVideoStatus.PLAYING -> videoPlaying(playerState.videoTime, false)
                // Player-reported pauses pass initiatedBySDK as false and playWhenReady as true.
                ITGVideoStatus.PAUSED -> videoPaused(playerState.videoTime, false, true)
            }
        }
    }

    fun videoPaused(
        time: Long,
        initiatedBySDK: Boolean,
        playWhenReady: Boolean
    ) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logVideoPaused(time, this@ITGOverlayView)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // The pause ad is offered only while the configuration is neither stopped nor paused.
            // The clock update and flexi cancellation always run.
            if (!configurationController.isStopped() && !configurationController.isPaused()) {
                pauseAdController.videoPaused(initiatedBySDK, playWhenReady)
            }
            clockController.videoPaused(time)
            flexiScheduleController.cancelScheduledFlexis()
        }
    }
}
