package com.valnolio.inthegametv.flexi

import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.reflect.TypeToken
import com.valnolio.inthegametv.ITGOverlayView.ITGAdEvent
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Coordinates one flexi presentation: engagement and completion analytics, delayed actions for the
 * variable manager, and the showing event sent to the overlay.
 */
internal class FlexiController(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val flexiRenderer: () -> FlexiRenderer,
    private val sendAnalyticsEvent: (AnalyticsInfo, String) -> Unit,
    private val notifyFlexiSizeChange: (FlexiElementSize) -> Unit,
    private val notifyFlexiShowing: suspend (ITGAdEvent) -> Unit,
    private val finishVideo: () -> Unit,
    private val onTransformationCompleteChange: (transformationId: String, complete: Boolean) -> Unit,
    private val onFlexiElementComplete: (FlexiElementCompleteEvent) -> Unit,
    private val updateFlexiOptions: (FlexiOptions) -> Unit,
    private val estimateCurrentVideoPosition: suspend () -> Long?,
    private val estimateCurrentRelativePosition: suspend () -> Long?,
    private val estimateDurationTotal: suspend () -> Long?,
    private val isContainerVisible: () -> Boolean,
    private val onNavigationToFirstFocusElement: () -> Unit
) {
    // The first focus on the first button is not counted as engagement
    private var isFirstElementAsButtonFocused = false

    internal val variableManager = VariableManager(
        ::transformReplaceVariables,
        ::postDelayed,
        ::evaluateDuration,
        ::onInternalVarsUpdated,
        cacheHelper,
        lifecycleScope
    )
    private val delayMutex = Mutex()
    private val completeMutex = Mutex()
    /**
     * SupervisorJob, not tied to the lifecycle, so a complete event still goes out after the
     * lifecycle scope is cancelled, and one failed send does not cancel later ones.
     */
    private val eventScope = CoroutineScope(SupervisorJob())
    private var delayedJob: Job? = null

    var interactionMetadata: InteractionMetadata? = null
    var flexiPresentation: FlexiPresentation? = null

    internal fun sendEngageAnalytics(buttonComponent: FlexiButtonComponent, onClick: Boolean) {
        val focusableComponents = flexiRenderer().getFocusableList()
        // With a single focusable component, focus lands on it automatically, so only clicks count
        // as engagement.
        if (!onClick && focusableComponents.size == 1) return

        // Only the first focus on the first button is skipped; the flag makes every later focus on
        // it count.
        if (!onClick &&
            buttonComponent.model?.index == 0 &&
            !isFirstElementAsButtonFocused &&
            focusableComponents.firstOrNull() == buttonComponent
        ) {
            isFirstElementAsButtonFocused = true
            return
        }

        flexiPresentation?.let { presentation ->
            lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
                sendAnalyticsEvent(
                    AnalyticsInfo(
                        module = AnalyticsModule.FLEXI,
                        elementId = presentation.flexi.id,
                        elementName = presentation.flexi.name,
                        interaction = interactionMetadata,
                        target = buttonComponent.model?.buildTarget(isClick = onClick),
                        elementType = presentation.flexi.type,
                        videoPlaybackTimeMs = estimateCurrentVideoPosition(),
                        videoPlaybackRelativeTimeMs = estimateCurrentRelativePosition(),
                    ),
                    "engage",
                )
            }
        }
    }

    /**
     * The mutex plus the completedEventSent flag make "complete" go out at most once per
     * presentation, even when callers race.
     */
    suspend fun sendCompleteAnalytics(presentation: FlexiPresentation) = completeMutex.withLock {
        if (!presentation.completedEventSent) {
            presentation.completedEventSent = true

            coroutineScope {
                // The job belongs to eventScope, so cancelling the caller only ends the wait at
                // join, not the send; join also does not rethrow a failure from the send.
                eventScope.launch(LibraryModule.secondaryITGDispatcher) {
                    val playbackTimeMs = estimateCurrentVideoPosition()
                    val playbackRelativeTimeMs = estimateCurrentRelativePosition()
                    // Relative time wins when non-negative: 5000 gives "5000R". A null or negative
                    // value falls back to the absolute time, such as "12000"; if both are null,
                    // the target is null.
                    val target = playbackRelativeTimeMs
                        ?.takeIf { it >= 0L }
                        ?.let { "${it}R" }
                        ?: playbackTimeMs?.toString()

                    sendAnalyticsEvent(
                        AnalyticsInfo(
                            module = AnalyticsModule.FLEXI,
                            elementId = presentation.flexi.id,
                            elementName = presentation.flexi.name,
                            interaction = interactionMetadata,
                            target = target,
                            elementType = presentation.flexi.type,
                            videoPlaybackTimeMs = playbackTimeMs,
                            videoPlaybackRelativeTimeMs = playbackRelativeTimeMs,
                            durationTotalMs = estimateDurationTotal(),
                        ),
                        "complete",
                    )
                }.join()
            }
        }
    }

    /**
     * Only one delayed action is pending at a time; a new call cancels the previous one.
     */
    private fun postDelayed(block: () -> Unit, timeMillis: Long) {
        delayedJob?.cancel()  // cancels only if delayed job has a value
        delayedJob = lifecycleScope.launch(Dispatchers.IO) {
            delayMutex.withLock {
                // A duration of -1 skips the block entirely. Duration 20 with timeMillis 5 gives
                // 15, then 15000. A null duration or a difference of zero or less gives -1, which
                // means the block runs after the delay.
                val remainingMillis = evaluateDuration()?.let { duration ->
                    if (duration == -1L) return@withLock
                    duration - timeMillis
                }
                    ?.takeIf { it > 0 }
                    ?.times(1000)
                    ?: -1L
                if (remainingMillis == -1L || timeMillis <= remainingMillis) {
                    delay(timeMillis)
                    // Guards against cancellation that arrives after delay has already resumed.
                    if (coroutineContext.isActive)
                        block()
                }
            }
        }
    }

    suspend fun onInternalVarsUpdated() {
        variableManager.onKeyUpdated("vars.internal.")
    }

    private suspend fun notifyFlexiShowing(presentation: FlexiPresentation) {
        withContext(LibraryModule.secondaryITGDispatcher) {
            // A missing duration is passed as an empty string and falls back to the 15.0 default.
            val evaluatedDuration = DurationUtils
                .parseDuration(
                    variableManager.execute(presentation.flexi.flexiModel.general?.duration ?: "", presentation),
                    15.0
                )!! // default 15 seconds
            // The copy recalculates the main video rect for this presentation before its pixel
            // sizes are read.
            val flexiMainVideo = presentation.flexi.flexiModel.mainVideo?.let { element ->
                (element
                    .copy(
                        rect = presentation.flexi.flexiModel.mainVideo?.rect
                            ?.updateRect(null, this@FlexiController, presentation)
                    )
                    .invalidateModel() as FlexiElement)
            }
            flexiMainVideo?.invalidateActualSize()
            // Because the argument is an ITGAdEvent, this resolves to the constructor callback,
            // not to this method.
            notifyFlexiShowing(
                ITGAdEvent(
                    duration = evaluatedDuration,
                    mainVideo = flexiMainVideo?.let {
                        // With no rect, the video fills the whole container from the origin.
                        VideoRect(
                            xMargin = it.rect?.xMarginPixels ?: 0.0,
                            yMargin = it.rect?.yMarginPixels ?: 0.0,
                            width = it.rect?.widthPixels ?: presentation.containerWidth.toDouble(),
                            height = it.rect?.heightPixels ?: presentation.containerHeight.toDouble(),
                        )
                    },
                    type = presentation.flexi.type ?: "",
                    isFocusable = presentation.flexi.flexiModel.isFocusable,
                    options = LibraryModule.gson.fromJson<Map<String, Any?>>(
                        presentation.flexi.flexiModel.rawJson ?: "",
                        object : TypeToken<Map<String, Any?>>() {}.type,
                    )
                ),
            )
        }
    }
}
