package com.valnolio.inthegametv

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Debug
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SwipeGestureListener
import com.valnolio.inthegametv.utils.SwipeListener
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {
    private var foreignID: String? = null
    private var sessionJob: Job? = null
    private var loadChannelJob: Job? = null
    internal var accountId: String = ""
    internal var channelSlug: String = ""
    internal var vars: Map<String, Any> = emptyMap()

    private fun logMemDumpStatsMap(stats: Map<String, String>, preferred: List<String>): String {
        val sb = StringBuilder()
        // Sorting gives a stable key order in the "all keys" section.
        val sorted = stats.toSortedMap()

        sb.appendLine("memoryStats (MB) \u2014 preferred:")
        preferred.forEach { key ->
            if (key in sorted) {
                val kb = sorted.getValue(key)
                sb.appendLine("  $key = ${logMemKbStrToMb(kb)} MB ($kb KB)")
            }
        }

        // Remaining keys, in sorted order
        sb.appendLine("memoryStats (MB) \u2014 all keys:")
        // Preferred keys are skipped here because they were already printed above. Preferred keys
        // missing from stats appear in neither section.
        sorted.forEach { (k, v) ->
            if (k !in preferred) {
                sb.appendLine("  $k = ${logMemKbStrToMb(v)} MB ($v KB)")
            }
        }
        return sb.toString()
    }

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
        LibraryModule.initializeDI(context.applicationContext, environment)
    }

    private fun initData() {
        UseCaseModule.releaseChannelData(Unit)
    }

    private fun observeSession() {
        sessionJob?.cancel()
        sessionJob = null
        // The previous collector is cancelled first, so only one session observer runs at a time.
        // Sessions that arrive while the view is detached from the window are dropped by the
        // filter.
        sessionJob = UseCaseModule.observeSession(Unit)
            .map { resource -> if (resource is Resource.Success) resource.value else null }
            .map { session -> session?.takeIf { isAttachedToWindow } }
            .filterNotNull()
            .launchIn(lifecycleScope)
    }

    private fun observeEvents() {
        UseCaseModule.observeAnalyticsEventSnapshots(Unit)
            .mapNotNull { resource -> if (resource is Resource.Success) resource.value else null }
            .onEach { snapshot ->
                withContext(Dispatchers.IO) {
                    runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                        sendAnalyticsEventSnapshot(snapshot)
                    }
                }
            }
            .flowOn(Dispatchers.IO)
            .launchIn(lifecycleScope)
    }

    internal fun prepareGestures() {
        // Swipe gestures are not attached on TV devices
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Swipe handling is also skipped when UiModeManager is unavailable, not only on TV.
        if (uiModeManager != null && uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
            setOnTouchListener(SwipeGestureListener(this))
        }
    }

    private fun loadChannel(
        savedState: ITGSavedState? = null,
        virtualChannels: List<String>? = null
    ): Job = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        liveController.close()
        RepositoryModule.channelRepository.setRuntimeVars(vars)
        // When restoring from savedState, authentication runs without the open analytics event.
        // Channel content loads only after authentication succeeds.
        authenticate(sendAnalytics = savedState == null) {
            loadChannelContent(savedState, virtualChannels)
        }
    }

    internal fun stopChannelLoad() {
        // Cancelling and clearing the job lets a later load start fresh.
        loadChannelJob?.cancel()
        loadChannelJob = null
    }

    private suspend fun authenticate(
        sendAnalytics: Boolean = true,
        onAuthenticated: suspend () -> Unit,
    ) = withContext(Dispatchers.IO) {
        // onAuthenticated runs inside this IO context, not on the dispatcher that launched
        // loadChannel.
        if (authenticateInternal(sendAnalytics = sendAnalytics)) onAuthenticated()
    }

    private suspend fun authenticateInternal(sendAnalytics: Boolean = true): Boolean {
        // The channel falls back to accountId when channelSlug is empty, so authentication always
        // sends a non-empty channel if accountId is set.
        val resource = UseCaseModule.authenticateUseCase(
            AuthenticateUseCase.AuthenticateParam(
                accountId = accountId,
                channel = channelSlug.ifEmpty { accountId },
                foreignID = foreignID,
                context = buildGeneralContext()
            )
        )
        // Only a Success without an AuthResult.Error counts as authenticated. Failure is logged,
        // and any other resource returns false with no log.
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

}
