package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlexiController(
    val root: () -> View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val flexiRenderer: () -> FlexiRenderer
) {

    private val displayLock = DisplayLock()
    private var flexiPrepState = FlexiPrepState.STANDBY

    private var interactionMetadata: InteractionMetadata? = null
    private var delayedJob: Job? = null
    private var flexiPresentation: FlexiPresentation? = null
    private var tempFlexiPresentation: FlexiPresentation? = null
    private var displayFlexiJob: Job? = null
    private var isFirstElementAsButtonFocused = false
    private var memoryMonitorJob: Job? = null

    enum class FlexiPrepState {
        STANDBY, PREPARING, READY
    }


    /**
     * Exceptions are swallowed, so callers never see a failed clear.
     */
    private suspend fun clearFlexi(flexi: Flexi) {
        try {
            Logger.d(javaClass.simpleName, "clearFlexi " + flexi.id)
            // coroutineScope suspends until both clears finish, which run side by side; if one
            // fails the other is cancelled and the error lands in the catch below.
            coroutineScope {
                async {
                    clearFlexiPrimary()
                }.start()

                async {
                    clearFlexiSecondary(flexi)
                }.start()
            }

        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
        }

    }

    private suspend fun closeFlexi(
        flexiPresentation: FlexiPresentation,
        isUserInitiated: Boolean = false,
        sendCloseEvent: Boolean = false,
        closeReason: String? = null
    ) {

        Logger.d(
            javaClass.simpleName,
            "root instance: ${Integer.toHexString(System.identityHashCode(root()))}, " +
                    "closeFlexi ${flexiPresentation.flexi.id} isUserInitiated $isUserInitiated " +
                    "reason $closeReason"
        )

        // Field updates and renderer calls below run on mainITGDispatcher.
        withContext(LibraryModule.mainITGDispatcher) {
            try {
                // Launched in lifecycleScope, so closing does not wait for the log.
                lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
                    closeFlexiLog(flexiPresentation)
                }
            } catch (e: Exception) {
                if (LibraryModule.enableLogs)
                    e.printStackTrace()
            }
            try {

                memoryMonitorJob?.cancel()
                memoryMonitorJob = null
                Logger.d(
                    this@FlexiController.javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nclosing flexi ${flexiPresentation.flexi.id}"
                )
                // The close event is sent only once preparation has reached READY and the caller
                // asks for it.
                if (flexiPrepState == FlexiPrepState.READY) {
                    if (sendCloseEvent){
                        sendAnalytics(
                            flexiPresentation,
                            interactionMetadata,
                            action = "close"
                        )
                    }
                }

                // A flexi with follow-up flexis keeps the display chain running unless the user
                // closed it.
                if (isUserInitiated || flexiPresentation.flexi.nextFlexis.isNullOrEmpty()) {
                    displayFlexiJob?.cancel()
                }

                flexiRenderer().commitClosing(
                        isUserInitiated = !isUserInitiated
                )

                Logger.d(
                    this@FlexiController.javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nclosing $isUserInitiated  ${flexiPresentation.flexi.nextFlexis.isNullOrEmpty()} || ${displayFlexiJob == null} || ${tempFlexiPresentation == null}")

                // closeFlexiRest and any children it starts must finish before the state reset
                // below, and their failures reach this catch.
                coroutineScope {
                    closeFlexiRest(isUserInitiated, flexiPresentation)
                }
            } catch (ex: Exception) {
                try {
                    Logger.e(
                        this@FlexiController.javaClass.simpleName,
                        "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nerror occurred ${ex.stackTraceToString()}"
                    )
                } catch (ex: Exception) {
                    if (LibraryModule.enableLogs)
                        ex.printStackTrace()
                    Logger.e(
                        this@FlexiController.javaClass.simpleName,
                        "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nerror occurred ${ex.stackTraceToString()}"
                    )
                    // If even the error log fails, the cleanup below is skipped
                    return@withContext
                }
            }
            // Runs after the closing steps whether they succeeded or failed and were logged.
            try {
                // Disposes the field, which may differ from the flexiPresentation parameter being
                // closed.
                this@FlexiController.flexiPresentation?.dispose()
                this@FlexiController.flexiPresentation = null
                interactionMetadata = null
                isFirstElementAsButtonFocused = false
                // Releases anything waiting on the presentable state so a later flexi can be
                // displayed.
                IFlexiWaitable.tryUnlock(displayLock.presentableState)

            } catch (ex: Exception) {
                if (LibraryModule.enableLogs)
                    ex.printStackTrace()
                Logger.e(
                    this@FlexiController.javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nerror occurred ${ex.stackTraceToString()}"
                )
            }

        }

    }

    /**
     * Cancels a pending delayed close and clears closeByTimer; does nothing when neither is set.
     */
    fun clearCloseTimer() {
        tempFlexiPresentation?.closeByTimer = false
        delayedJob?.cancel()
        delayedJob = null
    }


}
