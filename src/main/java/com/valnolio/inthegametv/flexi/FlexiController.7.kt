package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class FlexiController(
    private val root: () -> View?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val flexiAnalytics: IFlexiAnalytics,
    private val flexiRenderer: () -> FlexiRenderer
) {

    enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    internal var flexiPrepState = FlexiPrepState.STANDBY

    private val displayLock = DisplayLock()
    var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    private var interactionMetadata: InteractionMetadata? = null

    /**
     * Tries to show one presentation and returns true only when it became the current one; every
     * failure, including a thrown exception, returns false.
     */
    private suspend fun displayInternal(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
        flexiRenderTime: Long = 0L
    ): Boolean {
        try {
            flexiPrepState = FlexiPrepState.PREPARING
            val renderer = flexiRenderer()
            val presentable = flexiRenderer().buildPresentableUnit(
                flexiPresentation, GifPlayer(renderer.context), this
            )
            // A null timeout means 30 seconds. A missing general section throws here, and the
            // outer catch turns that into false.
            val timeoutValue = flexiPresentation.flexi.flexiModel.general!!.timeout ?: 30L
            // Zero or a negative value means no timeout, so the readiness waits below are skipped.
            val hasTimeout = (timeoutValue > 0)
            // A flexi with a video element is not shown when it has no timeout
            val videoWithoutTimeout = !hasTimeout && flexiPresentation.flexi.flexiModel.hasVideoElement()

            Logger.d(
                this::class.java.simpleName,
                "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                        "\ndisplay id=${flexiPresentation.flexi.id} waitOnReady"
            )
            // The conditions short-circuit in order, so later waits run only after earlier ones
            // pass. The timeout is in seconds, so 30 gives waitTillReady 30000 ms. Any size that
            // cannot be read, because the main thread is not healthy or the view is null, is
            // passed as 0.
            val displayable = !videoWithoutTimeout &&
                    (!hasTimeout || (IFlexiWaitable.waitTillReady(
                        renderer.presentingLock.presentableState,
                        1000L * timeoutValue
                    ) && presentable.awaitFlexi(timeoutValue))) &&
                    waitTillCurrentClose(flexiPresentation.flexi) &&
                    flexiPresentation.verifyConfiguration(
                        runSuspendIfMainThreadIsHealthy { root()?.width } ?: 0,
                        runSuspendIfMainThreadIsHealthy { root()?.height } ?: 0,
                        runSuspendIfMainThreadIsHealthy { flexiRenderer().width } ?: 0,
                        runSuspendIfMainThreadIsHealthy { flexiRenderer().height } ?: 0
                    ) &&
                    waitTileRenderTime(flexiRenderTime) &&
                    checkIfDisplayable(flexiPresentation.schedulingType) &&
                    isEnoughMemory(
                        flexiPresentation,
                        flexiPresentation.androidMemorySpecs,
                        "pre_show_ready"
                    )

            return if (displayable) {
                // The display lock is taken when a flexi is shown. On failure it is released only
                // when nothing is current.
                IFlexiWaitable.tryLock(displayLock.presentableState, "DISPLAY_NEW_NOT_READY")
                Logger.d(
                    this::class.java.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                            "\ndisplayInternal play animation, currentVideoTime=${flexiPresentation.estimatePlayerPosition()}"
                )
                tempFlexiPresentation = null
                this.flexiPresentation = flexiPresentation
                this.interactionMetadata = interactionMetadata

                flexiPrepState = FlexiPrepState.READY
                flexiAnalytics.clear()
                try {
                    // Logging runs separately, so a failure to launch it does not stop the
                    // display.
                    lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
                        val currentVideoTime = flexiPresentation.estimatePlayerPosition()
                        Logger.d(
                            FlexiController::class.java.simpleName,
                            "didDisplay flexi ${flexiPresentation.flexi.id} at $currentVideoTime"
                        )
                    }
                } catch (e: Exception) {
                    if (LibraryModule.enableLogs) {
                        e.printStackTrace()
                    }
                }
                coroutineScope {
                    val currentVideoTime = flexiPresentation.estimatePlayerPosition()
                    // Scheduling is checked again because the waits above may have taken long. If
                    // the check fails, nothing is drawn, yet the call still returns true.
                    if (checkIfDisplayable(flexiPresentation.schedulingType)) {
                        presentable.displayPresentable(
                            currentVideoTime ?: 0L,
                            this@FlexiController
                        )
                    }
                }

                true
            } else {
                // If another flexi is already showing, a failed new one must not reset the state,
                // the lock or the current presentation.
                val clearState = this.flexiPresentation == null

                Logger.d(
                    this::class.java.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                            "\ncan't display flexi ${flexiPresentation.flexi.id}, clear state $clearState"
                )
                // Detailed error contexts take priority. Without them, the first waiting state is
                // reported instead, and it may be null.
                presentable.mcErrorContext?.let { mcErrorContext ->
                    lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
                        mcErrorContext.forEach { errorContext ->
                            ITGLogger.sendErrorEvent(
                                errorContext,
                                presentable.flexiPresentation.itgContextInternal
                            )
                        }
                    }
                } ?: run {
                    // Report the first waitable that is still not ready or failed
                    val nextUpState = presentable.getWaitableFlow()
                        .flatMap {
                            it.waitableStates
                        }.filter {
                            val state = it.value
                            state is IFlexiWaitable.FlexiWaitableState.NotReady
                                    || state is IFlexiWaitable.FlexiWaitableState.TerminatingError
                        }.firstOrNull()
                    Logger.d(
                        this::class.java.simpleName,
                        "not ready one ${nextUpState?.value}"
                    )
                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            44,
                            null,
                            "Content loading failed:${nextUpState?.value}",
                            null
                        ),
                        presentable.flexiPresentation.itgContextInternal
                    )
                }
                flexiPresentation.dispose()
                if (clearState) {
                    flexiPrepState = FlexiPrepState.STANDBY
                    this.flexiPresentation = null
                }
                tempFlexiPresentation = null

                presentable.clear()
                if (clearState) {
                    IFlexiWaitable.tryUnlock(displayLock.presentableState)
                }
                displayNoFlexiMemoryState()

                // When nothing is showing and no follow-up flexis exist, a flexi that waits on the
                // current one is cleared so it does not stay pending.
                if (clearState && (flexiPresentation.flexi.nextFlexis.isNullOrEmpty()) &&
                    flexiPresentation.flexi.waitTillCurrentClose) {
                    clearFlexi(flexiPresentation.flexi)
                }
                false
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            return false
        }
    }

}
