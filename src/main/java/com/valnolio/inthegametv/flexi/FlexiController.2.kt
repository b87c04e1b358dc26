package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.ConditionManager
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.VastFlexiProcessor
import com.valnolio.inthegametv.flexi.domain.action.ActionManager
import com.valnolio.inthegametv.flexi.domain.data.DataManager
import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.request.RequestManager
import com.valnolio.inthegametv.flexi.domain.trigger.TriggerManager
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class FlexiController(
    private val root: () -> (View),
    internal val lifecycleScope: LifecycleCoroutineScope,
    internal val flexiRenderer: (() -> (FlexiRenderer)),
    internal val onSoundChange: (suspend (volume: Float) -> Unit),
    internal val onSoundUndoChange: (suspend () -> Unit),
    internal val onResize: (suspend (newPosition: FlexiVideoRect, instant: Boolean, transitionDuration: Long) -> Unit),
    internal val onUndoResize: (suspend (transitionDuration: Long) -> Unit),
    internal val sendAnalyticsEvent: (info: AnalyticsInfo, type: String) -> Unit,
    private val executeSeek: (destination: Long) -> Unit,
    private val handleCustomMessage: (suspend (message: String) -> Unit),
    private val handleCustomUrl: (suspend (url: String) -> Unit),
    private val openFlexiById: (flexiId: String) -> Unit,
    private val requestPlayAction: (suspend () -> Unit),
    private val requestPauseAction: (suspend () -> Boolean),
    private val isVideoPaused: (() -> Boolean),
    internal val estimateCurrentVideoPosition: (suspend () -> Long),
    internal val estimateCurrentRelativePosition: (suspend () -> Long),
    private val notifyFlexiShowing: (suspend (ITGOverlayView.ITGAdEvent) -> Unit),
    internal val notifyFlexiShown: (suspend () -> Unit),
    private val notifyFlexiClosed: (suspend (ITGOverlayView.ITGAdEvent) -> Unit),
) {
    class DisplayLock: IFlexiWaitable {
        val presentableState = MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.Ready)
        /**
         * The list holds presentableState itself, so setting its value changes what waiters on
         * this lock observe.
         */
        override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> = mutableListOf(presentableState)
    }

    /**
     * Generated once per controller, so every stat from this instance shares one id.
     */
    private val runtimeStatsSessionId = UUID.randomUUID().toString()

    private val displayLock = DisplayLock()
    internal val videoComponent = {
        flexiRenderer().safeFrameLayout
    }

    internal enum class FlexiPrepState {
        STANDBY, PREPARING, READY
    }

    private val requestDataUploader by lazy { createRequestDataUploader() }
    private val flexiXMLDataRetriever by lazy { createFlexiXMLDataRetriever() }
    internal val flexiAnalytics: IFlexiAnalytics = FlexiAnalyticsImpl(NetworkCallExecutorImpl())
    
    /**
     * The lambdas read variableManager and requestManager only when called, so those later
     * properties must be initialized before DataManager invokes any callback. Calling one during
     * construction would see an unset property.
     */
    private val dataManager = DataManager({ key ->
        variableManager.onKeyUpdated(key)
    }, { request, flexiPresentation ->
        requestManager.performRequest(request, flexiPresentation)
    }, { vastRequest, flexiPresentation ->
        requestManager.performVastRequest(vastRequest, flexiPresentation)
    })
    /**
     * Reading flexiXMLDataRetriever here forces its lazy creation while the controller is still
     * being constructed.
     */
    private val vastFlexiProcessor = VastFlexiProcessor(
        flexiXMLDataRetriever,
        { conditions, presentation ->
            variableManager.execute(conditions,presentation)
        },
        { url, mimeType, data ->
            lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
                handleVastFlexiUrl(data, url, mimeType)
            }
        }
    )
    internal val variableManager = VariableManager({ key, presentation -> dataManager.retrieveDataByPath(key, presentation) },
        { key, presentation -> dataManager.retrieveDataAsListByPath(key,presentation) },
        { iterationManager.getCurrentIterationIndex() },
        root)
    private val conditionManager = ConditionManager({ condition, iteration, presentation ->
        if (iteration != null)
            variableManager.execute(condition, iteration, presentation)
        else
            variableManager.execute(condition, presentation)
    })

    internal val actionManager = ActionManager(
        this,
        { triggerLabel, presentation -> triggerManager.executeTrigger(triggerLabel, presentation) },
        { triggerLabel -> triggerManager.cancelTrigger(triggerLabel) },
        { iterationLabel, presentation -> iterationManager.startIteration(iterationLabel, presentation) },
        { iterationManager.nextStep() },
        { request, flexiPresentation ->
            requestManager.performRequest(request, flexiPresentation)
        },
        { condition, iteration, presentation ->
            if (iteration != null)
                variableManager.execute(condition, iteration, presentation)
            else
                variableManager.execute(condition, presentation)
        },
        { key ->
            variableManager.onKeyUpdated(key)
        },
        requestPlayAction,
        requestPauseAction
    )
    
    internal val triggerManager = TriggerManager(
        { condition, presentation ->
            variableManager.execute(condition, presentation)
        },
        { actions, presentation ->
            actionManager.handleAction(actions, flexiPresentation = presentation)
        }
    )
    
    /**
     * IterationManager is built from actionManager, so it must stay declared after ActionManager.
     */
    private val iterationManager = IterationManager(
        iterationCallback(actionManager),
        {triggerLabel, presentation ->
            presentation.flexi.flexiModel.triggers?.find { it.id == triggerLabel }?.let { triggerManager.executeTrigger(it, presentation) }
        },
        {
            // Each step changes the iteration index, so variables keyed on "iteration" are told to
            // refresh.
            variableManager.onKeyUpdated("iteration")
        }
    )
    
    private val requestManager = RequestManager(flexiXMLDataRetriever,
        requestCallback(actionManager),
        { data, flexiPresentation ->
            dataManager.putJsonData(data, flexiPresentation)
        },
        { vastData, flexiPresentation ->
            dataManager.putXMLData(vastData, flexiPresentation)
        },
        { condition, flexiPresentation ->
            variableManager.execute(condition, flexiPresentation)
        },
        { url, mimeType, data ->
            lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
                // Runs on the secondary dispatcher without being awaited; results arrive after the
                // callback has returned.
                handleRequestUrl(data, url, mimeType)
            }
        }
    )
    /**
     * Starts at STANDBY.
     */
    internal var flexiPrepState = FlexiPrepState.STANDBY
    /**
     * Holds an immutable set that is swapped as a whole, so collectors always see a complete set.
     */
    private val activeAnimations = kotlinx.coroutines.flow.MutableStateFlow(setOf<String>())
    private val networkCallExecutor by lazy { createNetworkCallExecutor() }
    /**
     * Created on first use, which also creates the network executor; it receives this controller
     * for its callbacks.
     */
    private val flexiVideoChecker by lazy {
        FlexiVideoCheckerImpl(networkCallExecutor, flexiVideoCheckerCallback(this))
    }
    
    private val completeMutex: Mutex = Mutex()
}
