package com.valnolio.inthegametv.flexi

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FlexiController(
    val root: () -> View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val flexiRenderer: () -> FlexiRenderer
) {

    //region properties

    private var displayFlexiJob: Job? = null

    private var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    /**
     * Disposed and cleared by cancelPrepInternal. It is separate from flexiPresentation, which is
     * what the close paths act on.
     */
    private var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    private var flexiPrepState: FlexiPrepState = FlexiPrepState.STANDBY

    private var memoryMonitorJob: Job? = null

    //endregion

    //region event handlers


    fun receivedKeyEvent(event: KeyEvent): Boolean {
        try {
            // Back is never consumed here so that handleBackPressIfNeeded can deal with it. Other
            // keys are consumed only while the renderer holds focus.
            if (flexiPrepState == FlexiPrepState.READY && event.keyCode != KeyEvent.KEYCODE_BACK) {
                if (flexiRenderer().findFocus() != null) {
                    flexiPresentation?.let {
                        // Once the user interacts, the presentation stops being interruptible and
                        // its close timer is cleared.
                        it.isInterruptible = false
                    }
                    clearCloseTimer()
                    return true
                } else return false
            } else return false
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
        // Reached only after an exception was caught above.
        return false
    }

    fun handleBackPressIfNeeded(force: Boolean): Boolean {
        try {
            var result = false
            val isAdBreak = flexiPresentation?.isAdBreak ?: false
            // Force skips every check. Without force, a focusable flexi is always closable,
            // whatever its closable flag says.
            val closable = if (!force) {
                if (flexiPresentation?.flexi?.flexiModel?.isFocusable == true) {
                    true
                } else {
                    flexiPresentation?.closable ?: false
                }
            } else {
                true
            }
            Logger.d(javaClass.simpleName, "root instance: ${
                Integer.toHexString(System.identityHashCode(root()))
            },\n handleKeyEventIfNeeded force=$force, isAdBreak=$isAdBreak, closable=$closable")
            if (flexiPrepState == FlexiPrepState.READY) {
                flexiPresentation?.let { presentationToClose ->
                    if ((isAdBreak || closable) && presentationToClose.skipAd.invoke() != true) {
                        result = true
                        // The close runs later on the main dispatcher, so true is returned before
                        // the flexi is gone. The captured presentation is closed even if
                        // flexiPresentation changes meanwhile.
                        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                            closeFlexi(
                                presentationToClose = presentationToClose,
                                sendCloseEvent = true,
                                isUserInitiated = true
                            )
                        }
                    }
                }
            }
            return result
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            return false
        }
    }

    fun closeCurrentFlexi(
        sendCloseEvent: Boolean = false,
        ignoreClosable: Boolean = true,
        isUserInitiated: Boolean = true
    ) {
        try {
            Logger.d(
                javaClass.simpleName, "root instance: ${
                    Integer.toHexString(System.identityHashCode(root()))
                },\n" +
                        "closeCurrentFlexi sendCloseEvent=$sendCloseEvent " +
                        "ignoreClosable=$ignoreClosable isUserInitiated=$isUserInitiated"
            )
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                Logger.d(
                    this@FlexiController.javaClass.simpleName, "root instance: ${
                        Integer.toHexString(System.identityHashCode(root()))
                    },\ncloseCurrentFlexi in context flexiPresentation=${flexiPresentation?.flexi?.id} sendCloseEvent=$sendCloseEvent " +
                            "ignoreClosable=$ignoreClosable isUserInitiated=$isUserInitiated"
                )
                flexiPresentation?.let { presentationToClose ->
                    val isFocusable = presentationToClose.flexi.flexiModel.isFocusable
                    val hasFocus = isFocusable && flexiRenderer().findFocus() != null
                    val closable = presentationToClose.closable
                    // Any one of these is enough. With the default ignoreClosable = true, the
                    // current flexi is always closed unless an ad skip takes over.
                    val closeConditionsFulfilled = ignoreClosable || hasFocus || closable
                    if (closeConditionsFulfilled) {
                        // skipAd is only tried for ad breaks. A true result replaces the close.
                        val skipAd =
                            if (flexiPresentation?.isAdBreak == true) flexiPresentation?.skipAd?.invoke() == true
                            else false
                        if (!skipAd) {
                            Logger.d(
                                this@FlexiController.javaClass.simpleName, "root instance: ${
                                    Integer.toHexString(System.identityHashCode(root()))
                                },\n" +
                                        "closeCurrentFlexi do close sendCloseEvent=$sendCloseEvent " +
                                        "ignoreClosable=$ignoreClosable isUserInitiated=$isUserInitiated"
                            )
                            closeFlexi(
                                presentationToClose = presentationToClose,
                                sendCloseEvent = sendCloseEvent,
                                isUserInitiated = isUserInitiated
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun closePauseAdFlexi() {
        try {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                Logger.d(this@FlexiController.javaClass.simpleName, "closePauseAdFlexi isPauseAd=${flexiPresentation?.flexi?.isPauseAd}")
                // Only pause-ad flexis are handled here. Anything else is left open.
                if (flexiPresentation?.flexi?.isPauseAd != true) return@launch
                // Captured before suspending, so the close still targets this presentation after
                // the health check.
                val presentationToClose = flexiPresentation ?: return@launch
                // Skips the ad off the main thread once the main thread is responsive
                val skipAdResult = runSuspendIfMainThreadIsHealthy {
                    flexiPresentation?.skipAd?.invoke()
                }
                Logger.d(this@FlexiController.javaClass.simpleName, "closePauseAdFlexi skipAdResult=${skipAdResult}")
                // A null result, with no presentation or no skipAd, also leads to a close.
                if (skipAdResult != true) closeFlexi(
                    presentationToClose,
                    sendCloseEvent = true,
                    isUserInitiated = true
                )
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun cancelFlexiPrep(schedulingType: String? = null) {
        try {
            Logger.d(javaClass.simpleName, "cancelFlexiPrep $schedulingType")
            val cancelPrep = if (schedulingType != null) {
                // With no temporary presentation there is nothing to match, so preparation is
                // cancelled anyway. A null schedulingType always cancels.
                tempFlexiPresentation == null || tempFlexiPresentation?.schedulingType == schedulingType
            } else {
                true
            }
            if (cancelPrep) {
                // The job is cancelled first, so it stops running before the temporary
                // presentation it works on is disposed.
                displayFlexiJob?.cancel()
                cancelPrepInternal()
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    private fun cancelPrepInternal() {
        try {
            tempFlexiPresentation?.dispose()
            tempFlexiPresentation = null
            memoryMonitorJob?.cancel()
            memoryMonitorJob = null
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    //endregion

    enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

}
