package com.valnolio.inthegametv

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.SwipeListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.UIThreadWatchdog

class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {
    constructor(activity: Activity, itgEnvironment: ITGEnvironment) : super(activity) {
        // Every constructor must assign binding because it is non-null and has no initializer. The
        // view's own context is used to inflate, attaching to this layout.
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(itgEnvironment)
    }

    constructor(context: Context) : super(context) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(getContext()), this, true)
        // Constructors without an ITGEnvironment, including the XML-inflation ones, default to
        // V2_7.
        init(ITGEnvironment.V2_7)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(getContext()), this, true)
        init(ITGEnvironment.V2_7)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(getContext()), this, true)
        init(ITGEnvironment.V2_7)
    }

    constructor(context: Context, itgEnvironment: ITGEnvironment) : super(context) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(getContext()), this, true)
        init(itgEnvironment)
    }

    constructor(view: View, itgEnvironment: ITGEnvironment) : super(view.context) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(itgEnvironment)
    }

    companion object {
        const val ITG_STATE_KEY = "ITG_STATE_KEY"
    }

    private var currentPlayerState: ITGVideoState? = null
    internal var extraDataSlugs: List<String>? = null
    private var foreignID: String? = null
    internal var isChannelInitialized: Boolean = false
    var listener: ITGOverlayListener? = null
    private var loadChannelJob: Job? = null
    private var observeJob: Job? = null
    private var sessionJob: Job? = null
    private var uiThreadWatchdogJob: Job? = null
    private var videoView: View? = null

    // Watchdog with its default intervals; the callback is invoked when the UI thread stalls.
    private val uiThreadWatchdog = UIThreadWatchdog { }

    internal var accountId: String = ""
    internal var channelSlug: String = ""
    internal var vars: Map<String, Any> = emptyMap()
    private var isStarting = true

    /**
     * Values are stored in UseCaseModule, not in this view.
     */
    var adsMetadata: List<AdItemMetadata>
        get() = UseCaseModule.getAdsMetadata(Unit)
        set(value) {
            // Store first, so the clock refresh below reads the new metadata.
            UseCaseModule.setAdsMetadata(SetAdsMetadata.Param(value))
            clockController.initiateRefreshClocks()
        }

    /**
     * Controllers are created on first use and hold this view weakly, so they do not keep it
     * alive.
     */
    internal val configurationController: ITGConfigurationController by lazy {
        ITGConfigurationController(
            WeakReference(this)
        )
    }

    private val keyController: ITGKeyController by lazy { ITGKeyController(WeakReference(this)) }
    internal val interactionController: ITGInteractionController by lazy {
        ITGInteractionController(WeakReference(this))
    }
    internal val clockController by lazy { ITGClockController(WeakReference(this)) }
    internal val liveController by lazy { ITGLiveInjectionController(WeakReference(this)) }
    private val pauseAdController by lazy { PauseAdController(WeakReference(this)) }
    internal val quickLogController by lazy { QuickLogController(WeakReference(this)) }
    internal val flexiController by lazy { FlexiController(WeakReference(this)) }

    private val focusHelper by lazy { ITGFocusHelper() }

    private val flexiScheduleController by lazy { ITGFlexiScheduleController(WeakReference(this)) }

    internal var binding: ViewItgOverlayBinding

    fun isBlockedAll(): Boolean {
        return UseCaseModule.isAllBlocked(Unit)
    }

    fun isBlockedAllIncludingPauseAd(): Boolean {
        return UseCaseModule.isAllBlockedIncludingPauseAd(Unit)
    }

    /**
     * The work is only launched on lifecycleScope, so this returns before any of it runs.
     * isBlockedAll may still report the old value right after the call.
     */
    fun blockAll(block: Boolean, includingPauseAds: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) { blockAllAction(block, includingPauseAds) }
        // The overlay is closed only when blocking; unblocking leaves it as it is.
        if (block) {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) { close() }
        }
        // Logging runs on its own dispatcher and holds the view weakly.
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            blockAllLogAction(
                block, includingPauseAds, WeakReference(this@ITGOverlayView)
            )
        }
    }

    fun mute(muted: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) { muteAction(muted) }
        // Muting also closes the overlay, just as blockAll(true, ...) does.
        if (muted) lifecycleScope.launch(LibraryModule.mainITGDispatcher) { close() }
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            muteLogAction(muted, WeakReference(this@ITGOverlayView))
        }
    }

    fun isMuted(): Boolean {
        return UseCaseModule.isITGMuted(Unit)
    }
}
