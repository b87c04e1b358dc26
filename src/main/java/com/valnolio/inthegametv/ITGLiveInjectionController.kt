/*
 * Links a live event connection to the host player so that flexi interactions pushed during a live
 * channel can be shown. initLiveIfNeeded checks whether the channel is live, then opens or closes
 * the connection, which is created lazily as a StorketManager. It also installs a listener that
 * forwards refresh requests and shows each injected flexi if checks pass. The isLiveMode flag is
 * shared between the public methods, which switch to LibraryModule.mainITGDispatcher before
 * changing it, and the listener, which reads it.
 */
package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.live.DeviceCompatibilityChecker
import com.valnolio.inthegametv.network.live.LiveManager
import com.valnolio.inthegametv.network.live.StorketManager
import com.valnolio.inthegametv.network.live.Suitability
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ITGLiveInjectionController(
    private val lifecycleScope: CoroutineScope,
    private val refreshDataDelegate: () -> Unit,
    private val displayInteractionDelegate: suspend (IActivity, InteractionOptions) -> Unit,
    private val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
    private val estimateVideoPosition: suspend () -> Long,
    private val estimateRelativePosition: suspend () -> Long,
    private val itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
) {

    /**
     * The manager is built on first access, so calling close() before any init creates a manager
     * just to close it.
     */
    private val liveManager: LiveManager by lazy {
        StorketManager(lifecycleScope, itgContextInternalResolver)
    }
    /**
     * Starts true and gates injectFlexi only. setLiveMode can pause or resume injections without
     * disconnecting the manager.
     */
    private var isLiveMode: Boolean = true

    // ------------------------- Instrument Live Pieces -----------------------
    suspend fun setLiveMode(enabled: Boolean) = withContext(LibraryModule.mainITGDispatcher) {
        Logger.d(javaClass.simpleName, "setLiveMode $enabled")
        this@ITGLiveInjectionController.isLiveMode = enabled
    }

    suspend fun close() = withContext(LibraryModule.mainITGDispatcher) {
        liveManager.close()
    }

    /**
     * Fire-and-forget form of initLiveIfNeeded. The returned Job lets the caller cancel it or wait
     * for it.
     */
    fun initLiveIfNeededAsync(context: Context, accountId: String, channelDetails: Schedule): Job = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        initLiveIfNeeded(context, accountId, channelDetails)
    }

    suspend fun initLiveIfNeeded(context: Context, accountId: String, channelDetails: Schedule) = withContext(LibraryModule.mainITGDispatcher) {
        val isLiveChannel = UseCaseModule.isLiveChannel.invoke(Unit)
        Logger.d(javaClass.simpleName, "initPusherIfNeeded, $isLiveChannel")
        // isClosed stands in for "not initialized", so a later call after close() connects again.
        // If open and live, nothing changes and isLiveMode keeps its current value. If open and
        // not live, the manager closes and live mode turns off. If closed and live, live mode
        // turns on and the manager connects. If closed and not live, only live mode turns off.
        if (!liveManager.isClosed()) { // already initialized
            if (!isLiveChannel) {
                liveManager.close()
                isLiveMode = false
            }
        } else if (isLiveChannel) { // is not initialized
            isLiveMode = true
            startLive(context, accountId, channelDetails)
        } else {
            isLiveMode = false
        }
    }

    private suspend fun startLive(context: Context, accountId: String, channelDetails: Schedule) = withContext(LibraryModule.mainITGDispatcher) {
        Logger.d(javaClass.simpleName, "startPusher")
        liveManager.context = context
        // The listener is attached before connect, so events that arrive right after connecting
        // already have a receiver.
        setupLiveListener()
        // A null slug is sent as an empty string rather than skipping the connection.
        liveManager.connect(accountId, channelDetails.slug ?: "", LibraryModule.environment)
    }

    private suspend fun setupLiveListener() = withContext(LibraryModule.mainITGDispatcher) {
        liveManager.listener = (object : LiveManager.LiveListener {
            override suspend fun refreshData() {
                this@ITGLiveInjectionController.refreshDataDelegate()
            }

            override suspend fun injectFlexi(flexi: Flexi, options: InteractionOptions, timestamp: Long) {
                // Injections are dropped, not queued, while live mode is off.
                if (!this@ITGLiveInjectionController.isLiveMode) return
                // The log entry is keyed by flexi id and timestamp. When the call returns true,
                // this flexi is not shown.
                if (UseCaseModule.addInjectionLogIfAbsent(InjectionLog(flexiId = flexi.id, time = timestamp))) return

                // Viewport specs are computed at injection time, so they reflect the current
                // layout. The resolver builds a logging context for this flexi that carries the
                // live player-position estimators.
                val suitability: Suitability = DeviceCompatibilityChecker.isDeviceSuitable(
                    itgViewPortSpecs = calcITGViewPortSpecs(),
                    spec = flexi.compatibilitySpec,
                    itgContextInternalResolver = {
                        ITGLogger.ITGContextInternal(
                            moduleId = flexi.id,
                            moduleName = flexi.name,
                            interactionMetadata = options.interactionMetadata,
                            type = flexi.type,
                            estimatePlayerPosition = estimateVideoPosition,
                            estimateRelativePosition = estimateRelativePosition
                        )
                    },
                    noShowLinks = flexi.flexiModel.general?.analytics?.noShowAsList
                )

                // Any other suitability result drops the flexi without showing it.
                if (suitability is Suitability.Suitable) {
                    displayInteractionDelegate(flexi, options)
                }
            }
        })
    }

}
