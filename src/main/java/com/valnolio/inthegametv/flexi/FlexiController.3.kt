package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever
import com.valnolio.inthegametv.flexi.domain.RequestDataUploader
import com.valnolio.inthegametv.flexi.domain.action.ActionManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.domain.model.IMCTarget
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

class FlexiController(
    val root: () -> View,
    val lifecycleScope: LifecycleCoroutineScope,
    internal val openFlexiById: (String) -> Unit,
    internal val executeSeek: (Long) -> Unit,
    internal val handleCustomMessage: suspend (String) -> Unit,
    internal val handleCustomUrl: suspend (String) -> Unit,
    val requestPlayAction: suspend () -> Unit,
    val requestPauseAction: suspend () -> Boolean
) {
    enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    private var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    private var triggerInitialJob: Job? = null
    private val requestDataUploader by lazy { RequestDataUploader() }
    private val flexiXMLDataRetriever by lazy { FlexiXMLDataRetriever() }
    private val networkCallExecutor by lazy { NetworkCallExecutorImpl() }
    private val flexiVideoChecker by lazy { FlexiVideoCheckerImpl() }
    internal val variableManager = VariableManager()
    internal val actionManager = ActionManager(variableManager)
    private var flexiPrepState = FlexiPrepState.STANDBY
    private val activeAnimations = MutableStateFlow<Set<String>>(emptySet())

    internal fun onAnimationStarted(id: String) {
        // A new set is assigned rather than mutated in place, so the StateFlow sees a changed
        // value and emits. Adding an id that is already present leaves an equal set, so nothing is
        // emitted.
        activeAnimations.value = activeAnimations.value.toMutableSet().apply { add(id) }
    }

    internal fun onAnimationOver(id: String) {
        activeAnimations.value = activeAnimations.value.toMutableSet().apply { remove(id) }
    }

    internal fun activeEntryPoint() {
        // Cancelling the previous pass keeps a single trigger evaluation pending, even if it is
        // still waiting for animations.
        triggerInitialJob?.cancel()
        triggerInitialJob = lifecycleScope.launch(Dispatchers.IO) {
            // Wait until no animation is running
            activeAnimations.takeWhile { it.isNotEmpty() }.collect()
            flexiPresentation?.let { presentation ->
                // Triggers whose start condition evaluates to true
                val triggers = presentation.flexi.flexiModel.triggers?.filter { trigger ->
                    val result = variableManager.execute(trigger.performOnStart, presentation)
                    // Only a non-empty condition whose result is exactly "true" fires.
                    // toBooleanStrictOrNull is case-sensitive, so any other text, including
                    // "True", skips the trigger.
                    trigger.performOnStart.isNotEmpty() && result.isNotEmpty() &&
                        (result.toBooleanStrictOrNull() ?: false)
                } ?: emptyList()
                // Matching triggers run concurrently. The scope returns only after all of them
                // finish, and a failure in one cancels the others.
                coroutineScope {
                    triggers.forEach { trigger ->
                        launch { actionManager.perform(trigger, presentation) }
                    }
                }
            }
        }
    }

    private fun fireAnalytics(model: FlexiMainComponent.FlexiPresentation) {
        lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
            model.fireAnalyticsEvents(this@FlexiController)
        }
    }

    val hasFlexi get() = flexiPresentation != null
    val isFlexiFocusable get() = flexiPrepState == FlexiPrepState.READY && flexiPresentation?.flexi?.flexiModel?.isFocusable == true
    /**
     * A focusable flexi counts as closable even when it is not marked closeable.
     */
    val isFlexiClosable get() = flexiPrepState == FlexiPrepState.READY && (flexiPresentation?.flexi?.flexiModel?.general?.closeable == true || isFlexiFocusable)
    val flexiId get() = flexiPresentation?.flexi?.id
    val hasFlexiInFocus get() = hasFlexi && root().findFocus() != null
    fun reInit() {
        closeCurrentFlexi()
    }

    // Pre-caches the MC manifest if missing and returns its size in MB
    private suspend fun processMCManifest(
        mcTarget: IMCTarget,
        presentation: FlexiMainComponent.FlexiPresentation
    ): Long {
        val metadata = mcTarget.frames ?: FlexiVideoMetadata.DEFAULT
        // The default metadata is written back, so later calls reuse the same frames.
        mcTarget.frames = metadata
        // The manifest is pre-cached only when none is stored yet. A null mcValue is evaluated as
        // an empty string.
        val manifest = mcTarget.manifest ?: FlexiFrameResolver(root().context).preCache(
            variableManager.execute(mcTarget.mcValue ?: "", presentation),
            metadata,
            mcTarget.lastModified,
            presentation.itgContextInternal,
            presentation.vastErrorLinks,
            false,
            false
        )
        mcTarget.manifest = manifest
        // Integer division truncates. For example, 3,000,000 / 1,048,576 gives 2. A null manifest
        // gives 0.
        return manifest?.size?.div(1_048_576) ?: 0L
    }
}
