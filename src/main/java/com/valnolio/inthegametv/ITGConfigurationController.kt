/*
 * Rebuilds the overlay layout when the device configuration or display rotation really changes,
 * and saves and restores channel state across the host's stop and start. The suspend lifecycle
 * callbacks set the isPaused and isStopped flags on the main ITG dispatcher. configureOrientation
 * does nothing while those flags are set or the keyguard is locked. Otherwise it compares the new
 * values with lastConfiguration and lastRotation and, when a redraw is needed, calls
 * refreshUILayoutIfNeeded to inflate a fresh binding. onStop and onDestroyView store a state
 * bundle in currentSavedState, which the next onStart after a stop uses once and then clears.
 */
package com.valnolio.inthegametv

import android.app.Activity
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.useCase.channel.SetRuntimeVars
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RTLUtils
import com.valnolio.inthegametv.utils.SerializeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ITGConfigurationController(
    private val lifecycleScope: CoroutineScope,
    private val bindingDelegate: () -> ViewItgOverlayBinding,
    private val removeAllViewsDelegate: () -> Unit,
    private val contextDelegate: () -> Context,
    private val resourcesDelegate: () -> Resources,
    private val parentDelegate: () -> ViewGroup,
    private val attachVideoInternalDelegate: () -> Unit,
    private val prepareGesturesDelegate: () -> Unit,
    private val initializeITGFromBundleDelegate: suspend (Schedule?) -> Unit,
    private val loadChannelDelegate: () -> Unit,
    private val stopChannelLoadDelegate: () -> Unit,
    private val updateBindingDelegate: (ViewItgOverlayBinding) -> Unit,
    private val updateLayoutDirection: (Int) -> Unit,
    private val flexiController: FlexiController,
    private val clockController: ITGClockController,
    private val quickLogController: QuickLogController,
    private val liveController: ITGLiveInjectionController,
    private val restoreVideoState: suspend () -> Unit
) {
    /**
     * These getters call the delegate on every access instead of caching, so each read returns
     * whatever the host's delegate returns at that moment.
     */
    private val binding: ViewItgOverlayBinding
        get() = bindingDelegate()
    private val resources: Resources
        get() = resourcesDelegate()
    private val context: Context
        get() = contextDelegate()

    /**
     * Looked up lazily on first use. It may be null, so every use goes through safe calls, and a
     * missing manager counts as unlocked.
     */
    private val km by lazy {
        context.getSystemService(KeyguardManager::class.java)
    }

    /**
     * Both flags gate configureOrientation. isStopped also tells onStart whether state has to be
     * restored or the channel reloaded.
     */
    var isPaused = false
    var isStopped = false
    /**
     * Filled by onStop and onDestroyView. While set, saveState returns this bundle instead of
     * building a new snapshot. onStart clears it after using it.
     */
    private var currentSavedState: Bundle? = null

    /**
     * Baseline for configureOrientation. It is updated only when both the new configuration and
     * the display are non-null.
     */
    private var lastConfiguration: Configuration? = null
    private var lastRotation = 0

    /**
     * Seeds the baseline. Without this call, the first configureOrientation with a config only
     * records it and does not redraw. A null display counts as ROTATION_0.
     */
    fun initConfiguration(display: Display?) {
        lastConfiguration = resources.configuration
        lastRotation = display?.rotation ?: Surface.ROTATION_0
    }

    /**
     * A null config leaves the layout untouched. The open flexi is closed before the views are
     * removed. The new binding is inflated attached to the parent before video and gestures are
     * re-attached, because those steps work on the new views.
     */
    private fun refreshUILayoutIfNeeded(config: Configuration?) {
        config ?: return
        flexiController.closeCurrentFlexi()
        removeAllViewsDelegate()
        updateBindingDelegate(
            ViewItgOverlayBinding.inflate(LayoutInflater.from(contextDelegate()), parentDelegate(), true)
        )

        attachVideoInternalDelegate()
        prepareGesturesDelegate()
        updateLayoutDirection(
            if (RTLUtils.isRTLEnabled()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        )

        // Video state is restored in a separate coroutine. flexiController.reInit below can
        // therefore run before that restore finishes.
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            restoreVideoState()
        }
        flexiController.reInit()
    }

    fun configureOrientation(config: Configuration? = null, display: Display?) {
        // The screen counts as locked if either the keyguard or the device lock is active. When
        // locked, the change is dropped without updating the baseline.
        val isLocked = (km?.isKeyguardLocked == true) || (km?.isDeviceLocked == true)
        Logger.d(javaClass.simpleName,
        "configureOrientation isStopped=$isStopped isPaused=$isPaused keyguardShowing=$isLocked displayRotation=${display?.rotation}")
        if (isStopped || isPaused || isLocked) return

        lifecycleScope.launch {
            // Each rule below that returns true suppresses the redraw. Example: the rotation goes
            // from ROTATION_90 to ROTATION_270 with landscape both times, so the orientation is
            // unchanged and the flip is skipped. If no rule matches, the elvis branch redraws,
            // unless there is no baseline yet and this is the first config.
            val shouldNotRedraw = config?.let {
                if (it.orientation == lastConfiguration?.orientation && display != null && display.rotation != lastRotation) {
                    return@let true
                }
                if (it == lastConfiguration && display?.rotation == lastRotation) {
                    return@let true
                }

                ActivityUtils.getActivity(context)?.run {
                    if (!allowsPortrait(this)
                        && it.orientation != lastConfiguration?.orientation) {
                        // Covers activities that are restricted to landscape by a runtime request
                        // or by their manifest entry.
                        return@let true // activity can't show portrait: ignore orientation flips
                    }
                }
                null
            } ?: (lastConfiguration == null && config != null)
            Logger.d(javaClass.simpleName,"configureOrientation old=$lastConfiguration new=$config shouldNotRedraw=$shouldNotRedraw")
            // The baseline advances even when the redraw is skipped, so the next call compares
            // against the newest values.
            if (config != null && display != null) {
                lastConfiguration = config
                lastRotation = display.rotation
            }
            if (shouldNotRedraw) return@launch

            refreshUILayoutIfNeeded(config)

            // Reads the freshly inflated binding and stops any animation left on the first child
            // of the flexi safe frame.
            if (config != null) {
                val currentFlexi: View? =
                    (binding.flexi.safeFrameLayout as ViewGroup).children.firstOrNull()
                currentFlexi?.clearAnimation()
            }
        }
    }

    /**
     * Always false on TV devices. Otherwise it checks the given config, falling back to the
     * current resources configuration.
     */
    fun isPortrait(config: Configuration? = null): Boolean {
        return !DeviceUtils.isTV(context) && (config ?: resources.configuration).orientation == Configuration.ORIENTATION_PORTRAIT
    }

    suspend fun onCreate() {
        withContext(LibraryModule.mainITGDispatcher) {
            isStopped = false
            isPaused = false
        }
    }

    /**
     * After a stop, the saved bundle is restored if it loads and is valid. If it is missing or
     * invalid, the channel is loaded from scratch. Without a prior stop, only the pause flag is
     * cleared.
     */
    suspend fun onStart() {
        withContext(LibraryModule.mainITGDispatcher) {
            if (isStopped) {
                currentSavedState?.let { bundle ->
                    val state = SerializeUtils.loadState<ITGSavedState>(bundle)
                    if (state == null || !state.isValid()) {
                        loadChannelDelegate()
                    } else {
                        restoreStateInternal(state)
                    }
                    currentSavedState = null
                } ?: run { loadChannelDelegate() }
                isStopped = false
                isPaused = false
            } else {
                isPaused = false
            }
        }
    }

    suspend fun onResume() {
        withContext(LibraryModule.mainITGDispatcher) {
            isPaused = false
        }
    }

    suspend fun onPause() {
        withContext(LibraryModule.mainITGDispatcher) {
            isPaused = true
        }
    }

    /**
     * The snapshot is taken before channel loading stops and the live connection closes. Timer
     * removal runs in its own scope, not lifecycleScope, so it is not tied to that scope's
     * cancellation.
     */
    suspend fun onStop() {
        withContext(LibraryModule.mainITGDispatcher) {
            currentSavedState = saveState()
            stopChannelLoadDelegate()
            quickLogController.disableQuickLogs()
            liveController.close()
            CoroutineScope(LibraryModule.clockSchedulingDispatcher).launch {
                clockController.removeAllTimers()
            }
            isStopped = true
        }
    }

    fun onDestroy() {
    }

    /**
     * Saves state before the clock contents are reset.
     */
    suspend fun onDestroyView() {
        withContext(LibraryModule.mainITGDispatcher) {
            currentSavedState = saveState()
            resetContents()
        }
    }

    fun resetContents() {
        lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
            clockController.resetContents()
        }
    }

    /**
     * An existing cached bundle wins, so a second save before onStart keeps the earlier snapshot.
     */
    suspend fun saveState(): Bundle {
        return withContext(LibraryModule.mainITGDispatcher) {
            currentSavedState ?: saveStateInternal()
        }
    }

    /**
     * The bundle holds a single parcelable under this key.
     */
    private suspend fun saveStateInternal(): Bundle {
        return withContext(LibraryModule.mainITGDispatcher) {
            val state = buildCurrentSavedState()
            Bundle().apply {
                putParcelable("ITG_STATE_KEY", state)
            }
        }
    }

    /**
     * Pairs the fetched channel info with the current wall-clock time in milliseconds.
     */
    private suspend fun buildCurrentSavedState(): ITGSavedState {
        return withContext(LibraryModule.mainITGDispatcher) {
            ITGSavedState(
                UseCaseModule.fetchChannelInfo(Unit),
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Runtime vars are set before the restore, so the initialization delegate runs after they are
     * in place. The returned Job lets the caller wait for or cancel the restore.
     */
    fun restoreState(
        savedState: ITGSavedState?,
        vars: Map<String, Any>
    ): Job {
        return lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            UseCaseModule.setRuntimeVars.invoke(SetRuntimeVars.Param(vars))
            restoreStateInternal(savedState)
        }
    }

    /**
     * A null state does nothing. A null channel disables quick logs and skips initialization.
     */
    private suspend fun restoreStateInternal(state: ITGSavedState?) {
        withContext(LibraryModule.mainITGDispatcher) {
            state ?: return@withContext
            val channel = state.channelDetails
            if (channel?.shouldShowQuickLogs() == true) {
                quickLogController.observeQuickLogs()
            } else {
                quickLogController.disableQuickLogs()
            }
            channel?.also { initializeITGFromBundleDelegate(it) }
        }
    }

    /**
     * A runtime orientation request takes priority over the manifest entry. If neither is
     * specified, portrait is allowed.
     */
    private fun allowsPortrait(activity: Activity): Boolean {
        val requestedOrientation = activity.requestedOrientation
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return allowsPortraitFrom(requestedOrientation, activity.resources.configuration)
        }

        val packageManager = activity.packageManager
        val name = ComponentName(activity, activity::class.java)
        val activityInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getActivityInfo(name, PackageManager.ComponentInfoFlags.of(0L))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getActivityInfo(name, 0)
        }
        val flags = activityInfo.screenOrientation

        return if (flags != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            allowsPortraitFrom(flags, activity.resources.configuration)
        } else true
    }

    /**
     * Only the landscape family returns false. SCREEN_ORIENTATION_LOCKED depends on the current
     * orientation: locked while in landscape returns false. Unknown values allow portrait.
     */
    private fun allowsPortraitFrom(value: Int, cfg: Configuration): Boolean {
        return when(value) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR,
            ActivityInfo.SCREEN_ORIENTATION_USER,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR -> true
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> false
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> true
            ActivityInfo.SCREEN_ORIENTATION_LOCKED -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> true
        }
    }
}
