package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.ConditionManager
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.VastFlexiProcessor
import com.valnolio.inthegametv.flexi.domain.action.ActionManager
import com.valnolio.inthegametv.flexi.domain.data.DataManager
import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.request.RequestManager
import com.valnolio.inthegametv.flexi.domain.trigger.TriggerManager
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import com.valnolio.inthegametv.utils.SafeFrameLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class FlexiController {

    /**
     * The declaration order fixes ordinal and compareTo as STANDBY < PREPARING < READY.
     */
    internal enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    private var memoryMonitorJob: Job? = null

    // Lazily created helpers; their initializers are set up together with the controller.
    private lateinit var requestDataUploader: Lazy<*>
    private lateinit var flexiXMLDataRetriever: Lazy<*>
    private lateinit var networkCallExecutor: Lazy<*>
    private lateinit var flexiVideoChecker: Lazy<*>

    /**
     * Waitable whose only state is [presentableState], which starts out as ready.
     */
    class DisplayLock : IFlexiWaitable {
        // Starts as Ready, so anything reading it sees ready until another state is assigned.
        val presentableState =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.Ready)

        // This list holds the same flow object as presentableState, not a copy, so any value set
        // on presentableState is also seen through waitableStates.
        override val waitableStates: MutableList<StateFlow<IFlexiWaitable.FlexiWaitableState>> =
            mutableListOf(
                presentableState
            )
    }

    internal lateinit var lifecycleScope: LifecycleCoroutineScope

    /**
     * Each lateinit callback and manager below must be assigned before it is first read. Reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var onSoundChange: (suspend (volume: Float) -> Unit)
    internal lateinit var onSoundUndoChange: suspend () -> Unit
    internal lateinit var onResize: (suspend (rect: FlexiVideoRect, isClosing: Boolean, totalTimeInMillis: Long) -> Unit)
    internal lateinit var onUndoResize: suspend (subsequentDelayInMillis: Long) -> Unit
    private lateinit var handleCustomMessage: suspend (String) -> Unit
    private lateinit var executeSeek: (Long) -> Unit
    private lateinit var openFlexiById: (String) -> Unit
    private lateinit var handleCustomUrl: suspend (String) -> Unit
    private lateinit var requestPlayAction: (suspend () -> Unit)
    private lateinit var requestPauseAction: (suspend () -> Boolean)
    private lateinit var isVideoPaused: () -> Boolean
    internal lateinit var estimateCurrentVideoPosition: suspend () -> Long
    internal lateinit var estimateCurrentRelativePosition: suspend () -> Long
    private lateinit var notifyFlexiShowing: suspend (showing: ITGOverlayView.ITGAdEvent) -> Unit
    internal lateinit var notifyFlexiShown: suspend () -> Unit
    private lateinit var notifyFlexiClosed: suspend (closed: ITGOverlayView.ITGAdEvent) -> Unit
    internal lateinit var sendAnalyticsEvent: (customInfo: AnalyticsInfo, overrideType: String) -> Unit
    internal lateinit var flexiRenderer: (() -> FlexiRenderer)
    internal lateinit var videoComponent: () -> SafeFrameLayout
    private lateinit var root: () -> View
    private lateinit var displayLock: DisplayLock
    private lateinit var runtimeStatsSessionId: String

    internal lateinit var flexiAnalytics: IFlexiAnalytics
    private lateinit var dataManager: DataManager
    private lateinit var vastFlexiProcessor: VastFlexiProcessor
    private lateinit var variableManager: VariableManager
    private lateinit var conditionManager: ConditionManager
    private lateinit var actionManager: ActionManager
    private lateinit var iterationManager: IterationManager
    private lateinit var requestManager: RequestManager

    /**
     * Null means no presentation is currently held.
     */
    internal var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    internal var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    internal lateinit var flexiPrepState: FlexiController.FlexiPrepState
    /**
     * A null job means there is no job to cancel or wait for.
     */
    internal var delayedJob: Job? = null
    private var triggerInitialJob: Job? = null
    internal var displayFlexiJob: Job? = null

    private var isFirstElementAsButtonFocused = false
    /**
     * A kotlinx Mutex is not reentrant: a coroutine that already holds it and locks it again
     * suspends forever.
     */
    private lateinit var completeMutex: Mutex
    /**
     * The set must be replaced rather than changed in place. StateFlow skips a new value that
     * equals the current one, so assigning an equal set emits nothing.
     */
    private lateinit var activeAnimations: MutableStateFlow<Set<String>>

    internal var interactionMetadata: InteractionMetadata? = null

    internal lateinit var triggerManager: TriggerManager

}
