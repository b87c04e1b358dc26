package com.valnolio.inthegametv.flexi

import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckData
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckWrapper
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryEvaluator
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FlexiController(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val notifyFlexiClosed: suspend (ITGOverlayView.ITGAdEvent) -> Unit
) {

    private var memoryMonitorJob: Job? = null

    private fun displayNoFlexiMemoryState() {
        Logger.logMemory(FlexiMemoryCheckWrapper(FlexiMemoryCheckData("0mb", "0mb", "false", "false")))
    }

    private suspend fun notifyFlexiClosed(presentation: FlexiMainComponent.FlexiPresentation) {
        withContext(LibraryModule.secondaryITGDispatcher) {
            val timeWatchedSeconds = DurationUtils.parseDuration(
                variableManager.execute(presentation.flexi.flexiModel.general?.duration ?: "", presentation), 15.0
            )!!
            // The main video gets its rect recalculated before it is reported
            val mainVideo = presentation.flexi.flexiModel.mainVideo?.let { element ->
                element.copy(
                    rect = presentation.flexi.flexiModel.mainVideo?.rect?.updateRect(null, this@FlexiController, presentation)
                ).invalidateModel() as FlexiElement
            }
            // Runs after the rect is recalculated and before its pixel values are read below.
            mainVideo?.invalidateActualSize()
            // A null rect field falls back to zero margins or the full container size.
            val event = ITGOverlayView.ITGAdEvent(
                timeWatchedSeconds,
                mainVideo?.let { element ->
                    VideoRect(
                        element.rect?.xMarginPixels ?: 0.0,
                        element.rect?.yMarginPixels ?: 0.0,
                        element.rect?.widthPixels ?: presentation.containerWidth,
                        element.rect?.heightPixels ?: presentation.containerHeight
                    )
                },
                presentation.flexi.type ?: "",
                presentation.flexi.flexiModel.isFocusable,
                LibraryModule.gson.fromJson(
                    presentation.flexi.flexiModel.rawJson ?: "",
                    object : TypeToken<Map<*, *>>() {}.type
                )
            )
            // This calls the constructor callback property, not this function, and still runs on
            // the secondary dispatcher.
            notifyFlexiClosed.invoke(event)
        }
    }

    private fun startMemoryMonitor(presentation: FlexiMainComponent.FlexiPresentation) {
        // Cancelling the previous job keeps at most one monitor loop running per controller.
        memoryMonitorJob?.cancel()
        memoryMonitorJob = lifecycleScope.launch(Dispatchers.IO) {
            // If the channel specs can't be read, monitoring falls back to the default specs
            // instead of failing.
            val androidMemorySpecs = try {
                RepositoryModule.channelRepository.currentChannel.androidMemorySpecs()
            } catch (e: Exception) {
                AndroidMemorySpecs.DEFAULT
            }
            // With live monitoring off, the coroutine ends without a single check.
            if (!androidMemorySpecs.enableLiveMemoryMonitoringValue) return@launch

            // Requirements are computed once, scaled by the multiplicator, and reused on every
            // tick.
            val memoryRequirements = buildMemoryRequirements(
                presentation,
                androidMemorySpecs.mcMultiplicatorValue
            )
            // Checks once a second until the job is cancelled or the first failed check.
            while (isActive) {
                val canRender = FlexiMemoryEvaluator.canRender(
                    root().context,
                    memoryRequirements,
                    androidMemorySpecs,
                    presentation.itgContextInternal,
                    presentation.noShowLinks,
                    "memory_monitor"
                )
                if (!canRender) {
                    // This runs in the lifecycle scope, not inside the monitor job, so returning
                    // below does not cancel it.
                    lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                        displayNoFlexiMemoryState()
                    }
                    // After one failed check the monitor stops, so the no-memory state is logged
                    // only once.
                    return@launch
                }
                delay(1000)
            }
        }
    }

    /**
     * Returns the launched job, and the element is shown on the main dispatcher.
     */
    suspend fun showElement(tag: String, index: Int?, data: JsonObject): Job = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                allViewElements.find(tag)?.show(index, data)
            }
        }
    }

    suspend fun hideElement(tag: String): Job = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                allViewElements.find(tag)?.hide()
            }
        }
    }

    suspend fun animateElement(tag: String, animation: String, value: String, duration: Long): Unit = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy {
            allViewElements.find(tag)?.animate(animation, value, duration)
        }
    }

    enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    /**
     * Starts Ready, and presentableState is its only waitable state.
     */
    class DisplayLock : IFlexiWaitable {
        val presentableState: MutableStateFlow<FlexiWaitableState> = MutableStateFlow(
            FlexiWaitableState.Ready
        )
        override val waitableStates: MutableList<StateFlow<FlexiWaitableState>> = mutableListOf(presentableState)
    }

}
