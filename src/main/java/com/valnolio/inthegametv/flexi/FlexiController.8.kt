package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlexiController(
    val root: () -> View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val sendAnalyticsEvent: (AnalyticsInfo, String) -> Unit,
    private val isVideoPaused: () -> Boolean,
    internal val estimateCurrentVideoPosition: suspend () -> Long?,
    internal val estimateCurrentRelativePosition: suspend () -> Long?,
) {

    internal var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    private val displayLock = DisplayLock()

    private fun launchNextAvailableFlexiPod(
        flexi: Flexi,
        interactionOptions: InteractionOptions,
    ) {
        try {
            // The identity hash tells root instances apart, since root() may return a different
            // view over time.
            Logger.d(
                javaClass.simpleName,
                "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                    "\nlaunchNextAvailableFlexiPod ${flexi.id} " +
                    "next flexi ${flexi.nextFlexis?.firstOrNull()?.id} " +
                    "waitTillCurrentClose ${flexi.nextFlexis?.firstOrNull()?.waitTillCurrentClose}",
            )
            var nextFlexi = flexi.nextFlexis?.firstOrNull()
            val presentationFlexi = flexiPresentation?.flexi

            if (nextFlexi != null) {
                // Queue the next flexi and its followers behind the one currently shown
                if (presentationFlexi != null) {
                    // This replaces the queue of the shown flexi rather than appending to it, so
                    // earlier queued followers are dropped.
                    presentationFlexi.nextFlexis =
                        listOf(nextFlexi) + (nextFlexi.nextFlexis ?: emptyList())
                }
                display(nextFlexi, interactionOptions)
            } else if (flexiPresentation == null && flexi.waitTillCurrentClose) {
                // The main dispatcher is used because the wait suspends and should not block the
                // caller.
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    waitTillCurrentClose(flexi)
                }
            }
        } catch (e: Exception) {
            // Failures are swallowed, and the stack trace is printed only when logging is enabled.
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike launchNextAvailableFlexiPod, this leaves the presented flexi's queue untouched and
     * never waits for the lock.
     */
    private fun launchNextFlexiPod(flexi: Flexi, interactionOptions: InteractionOptions) {
        try {
            Logger.d(
                javaClass.simpleName,
                "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                    "\nlaunchNextFlexiPod ${flexi.flexiModel.general?.id} " +
                    "next flexi ${flexi.nextFlexis?.firstOrNull()?.flexiModel?.general?.id} " +
                    "waitTillCurrentClose ${flexi.nextFlexis?.firstOrNull()?.waitTillCurrentClose}",
            )
            var nextFlexi = flexi.nextFlexis?.firstOrNull()

            if (nextFlexi != null) {
                display(nextFlexi, interactionOptions)
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Treats flexiRenderTime as an epoch-millis target and always returns true. Zero or negative
     * skips waiting, and a past time returns at once. For example, a target of 10_500 at 10_000
     * suspends for 500 ms.
     */
    private suspend fun waitTileRenderTime(flexiRenderTime: Long): Boolean {
        if (flexiRenderTime > 0) {
            val currentTime = System.currentTimeMillis()
            val diff = flexiRenderTime - currentTime
            Logger.d(
                javaClass.simpleName,
                "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                    "\nwaitTileRenderTime currentTime=$currentTime, flexiRenderTime=$flexiRenderTime, diff=$diff",
            )
            if (diff > 0) {
                delay(diff)
            }
        }
        return true
    }

    /**
     * While the video is paused, only "absolute" and "session" scheduling is held back. Any other
     * type, or any type during playback, is displayable.
     */
    private fun checkIfDisplayable(schedulingType: String): Boolean {
        return !isVideoPaused() || (
            schedulingType != "absolute" &&
                schedulingType != "session"
            )
    }

    private suspend fun waitTillCurrentClose(flexi: Flexi): Boolean {
        Logger.d(
            javaClass.simpleName,
            "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                "\nwaitTillCurrentClose start ${flexi.podItemId} waitTillCurrentClose ${flexi.waitTillCurrentClose}",
        )
        // Waits without a time limit until the currently displayed flexi releases the lock
        return (!flexi.waitTillCurrentClose || IFlexiWaitable.waitTillReady(displayLock.presentableState, Long.MAX_VALUE))
            .also {
                Logger.d(
                    javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                        "\nwaitTillCurrentClose ${flexi.podItemId} res $it"
                )
            }
    }

    private fun sendAnalytics(
        presentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata,
        target: String? = null,
        eventType: String = "impression",
    ) {
        // Both playback positions are suspend estimates, so they are read when this coroutine
        // runs, not when sendAnalytics is called.
        lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
            val analyticsInfo = AnalyticsInfo(
                AnalyticsModule.FLEXI,
                presentation.flexi.id,
                presentation.flexi.name,
                interactionMetadata,
                target,
                presentation.flexi.type,
                estimateCurrentRelativePosition(),
                estimateCurrentVideoPosition(),
            )
            sendAnalyticsEvent(analyticsInfo, eventType)
        }
    }

    /**
     * The Job is returned so the caller can wait for or cancel the relayout.
     */
    internal fun doResize(presentation: FlexiMainComponent.FlexiPresentation): Job =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            root().requestLayout()
        }
}
