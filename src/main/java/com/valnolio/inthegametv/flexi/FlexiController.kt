/*
 * Drives one interactive overlay at a time over a video. display takes a flexi through VAST
 * resolution, data loading, model, video, duration, condition and memory checks, then builds a
 * sized presentation and hands it to displayInternal, which waits for content, layout, fire time
 * and memory before making it current. The managers for data, variables, conditions, actions,
 * triggers, iterations and requests reach each other through lambdas created here, so a lookup,
 * request or trigger in one reaches the others through this controller. Shared state is
 * flexiPresentation (the shown flexi), tempFlexiPresentation (one being prepared), flexiPrepState
 * and displayLock; a queued flexi waits on displayLock until closeFlexi unlocks it. When a flexi
 * cannot be shown, the first of its nextFlexis is displayed instead.
 */
package com.valnolio.inthegametv.flexi

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.ITGOverlayView.ITGAdEvent
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckData
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckWrapper
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryLock
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.waitTillReady
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.ConditionManager
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.RequestDataUploader
import com.valnolio.inthegametv.flexi.domain.VastFlexiProcessor
import com.valnolio.inthegametv.flexi.domain.action.ActionManager
import com.valnolio.inthegametv.flexi.domain.data.DataManager
import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.model.IMCTarget
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.flexi.domain.request.RequestManager
import com.valnolio.inthegametv.flexi.domain.trigger.TriggerManager
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryEvaluator
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryRequirements
import com.valnolio.inthegametv.utils.FlexiUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SafeFrameLayout
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

/**
 * Takes every link to the host player as a function, so the root view, renderer and playback
 * positions are read fresh on each call rather than stored. The suspend callbacks are awaited
 * inside coroutines started on lifecycleScope, which bounds the life of every job this class
 * launches except those started in eventScope.
 */
class FlexiController(
    internal val root: () -> (View),
    internal val lifecycleScope: LifecycleCoroutineScope,
    internal val flexiRenderer: (() -> (FlexiRenderer)),
    internal val onSoundChange: (suspend (volume: Float) -> Unit),
    internal val onSoundUndoChange: (suspend () -> Unit),
    internal val onResize: (suspend (newPosition: FlexiVideoRect, instant: Boolean, transitionDuration: Long) -> Unit),
    internal val onUndoResize: (suspend (transitionDuration: Long) -> Unit),
    internal val sendAnalyticsEvent: (info: AnalyticsInfo, type: String) -> Unit,
    internal val executeSeek: (destination: Long) -> Unit,
    internal val handleCustomMessage: (suspend (message: String) -> Unit),
    internal val handleCustomUrl: (suspend (url: String) -> Unit),
    internal val openFlexiById: (flexiId: String) -> Unit,
    private val requestPlayAction: (suspend () -> Unit),
    private val requestPauseAction: (suspend () -> Boolean),
    private val isVideoPaused: (() -> Boolean),
    internal val estimateCurrentVideoPosition: (suspend () -> Long),
    internal val estimateCurrentRelativePosition: (suspend () -> Long),
    private val notifyFlexiShowing: (suspend (ITGOverlayView.ITGAdEvent) -> Unit),
    internal val notifyFlexiShown: (suspend () -> Unit),
    private val notifyFlexiClosed: (suspend (ITGOverlayView.ITGAdEvent) -> Unit),
) {

    /**
     * Progress of the current display attempt: PREPARING while displayInternal waits, READY once a
     * presentation is current, and STANDBY after a failed attempt clears state. Key handling, back
     * handling, close analytics and the focusable and closable getters act only in READY.
     */
    internal enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    /**
     * Job of startMemoryMonitor; each start cancels the previous one, and cancelPrepInternal and
     * closeFlexi cancel and clear it, so only the latest loop is kept.
     */
    private var memoryMonitorJob: Job? = null

    /**
     * Waitable whose only state is [presentableState], which starts out as ready.
     */
    class DisplayLock : IFlexiWaitable {
        /**
         * Locked by displayInternal when a flexi becomes current, and unlocked by closeFlexi or by
         * a failed attempt that leaves no flexi shown. waitTillCurrentClose waits on it, so a
         * queued flexi goes on only after the shown one closes.
         */
        val presentableState =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.Ready)

        override val waitableStates: MutableList<StateFlow<IFlexiWaitable.FlexiWaitableState>> =
            mutableListOf(
                presentableState
            )
    }

    /**
     * A new random id for each controller instance; it stays the same across every flexi this
     * controller shows.
     */
    private val runtimeStatsSessionId = UUID.randomUUID().toString()

    /**
     * Separate from renderer.presentingLock, which gates content readiness; this lock gates the
     * succession from one flexi to the next.
     */
    private val displayLock = DisplayLock()
    /**
     * Evaluated on each call rather than once, so it always reflects the renderer that
     * flexiRenderer currently returns.
     */
    internal val videoComponent = {
        flexiRenderer().safeFrameLayout
    }

    /**
     * Built on first use through the factory functions below. flexiXMLDataRetriever is forced
     * during construction, because vastFlexiProcessor and requestManager take it as a constructor
     * argument.
     */
    internal val requestDataUploader by lazy { createRequestDataUploader() }
    private val flexiXMLDataRetriever by lazy { createFlexiXMLDataRetriever() }
    /**
     * Cleared each time a flexi becomes current in displayInternal, so state from one flexi does
     * not carry into the next.
     */
    internal val flexiAnalytics: IFlexiAnalytics = FlexiAnalyticsImpl(NetworkCallExecutorImpl())
    
    /**
     * These lambdas refer to variableManager and requestManager, which are declared further down.
     * Kotlin initializes properties in declaration order, so the lambdas must not run before
     * construction finishes, when those fields would still be null.
     */
    private val dataManager: DataManager = DataManager({ key ->
        variableManager.onKeyUpdated(key)
    }, { request, flexiPresentation ->
        requestManager.performRequest(request, flexiPresentation)
    }, { vastRequest, flexiPresentation ->
        requestManager.performVastRequest(vastRequest, flexiPresentation)
    })
    /**
     * Resolves VAST content for display. A callback with url, mime type and data is logged through
     * logVast in its own coroutine on the secondary dispatcher, so the processor does not wait for
     * the log.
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
    /**
     * Evaluates expressions: path lookups go to dataManager, and the iteration index is read from
     * iterationManager each time an expression needs it, not captured once.
     */
    internal val variableManager: VariableManager = VariableManager({ key, presentation -> dataManager.retrieveDataByPath(key, presentation) },
        { key, presentation -> dataManager.retrieveDataAsListByPath(key,presentation) },
        { iterationManager.currentIterationIndex },
        root)
    /**
     * Evaluates a condition with the iteration when one is given and without it otherwise; the
     * ActionManager callback below makes the same choice.
     */
    private val conditionManager: ConditionManager = ConditionManager({ condition, iteration, presentation ->
        if (iteration != null)
            variableManager.execute(condition, iteration, presentation)
        else
            variableManager.execute(condition, presentation)
    })

    /**
     * Receives this controller and reaches triggers, iterations, requests and variable updates
     * only through these lambdas. Play and pause requests go straight to the host callbacks given
     * to the constructor.
     */
    internal val actionManager: ActionManager = ActionManager(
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
    
    /**
     * Triggers evaluate their conditions with variableManager and run their actions through
     * actionManager. Actions can start triggers in turn, so the two managers may call each other
     * repeatedly.
     */
    internal val triggerManager: TriggerManager = TriggerManager(
        { condition, presentation ->
            variableManager.execute(condition, presentation)
        },
        { actions, presentation ->
            actionManager.handleAction(actions, flexiPresentation = presentation)
        }
    )
    
    /**
     * Iteration steps run their action lists through actionManager.handleActions. A trigger named
     * by label is looked up among the presentation's triggers by id, and nothing happens when no
     * trigger matches. Each step also reports the key "iteration" to variableManager as updated.
     */
    private val iterationManager: IterationManager = IterationManager(
        iterationCallback(actionManager),
        {triggerLabel, presentation ->
            presentation.flexi.flexiModel.triggers?.find { it.id == triggerLabel }?.let { triggerManager.executeTrigger(it, presentation) }
        },
        {
            variableManager.onKeyUpdated("iteration")
        }
    )
    
    /**
     * Response JSON goes to dataManager.putJsonData and VAST XML to putXMLData, where
     * variableManager later reads it by path. URL callbacks are logged in their own coroutine on
     * the secondary dispatcher.
     */
    private val requestManager: RequestManager = RequestManager(flexiXMLDataRetriever,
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
                handleRequestUrl(data, url, mimeType)
            }
        }
    )
    internal var flexiPrepState = FlexiPrepState.STANDBY
    /**
     * Holds an immutable set that is swapped as a whole, so collectors always see a complete set.
     * The set must be replaced rather than changed in place. StateFlow skips a new value that
     * equals the current one, so assigning an equal set emits nothing.
     */
    private val activeAnimations = kotlinx.coroutines.flow.MutableStateFlow(setOf<String>())
    internal val networkCallExecutor by lazy { createNetworkCallExecutor() }
    /**
     * Created on the first display that reaches video validation; its callback points back at
     * checkFlexiVideo on this controller.
     */
    private val flexiVideoChecker by lazy {
        FlexiVideoCheckerImpl(networkCallExecutor, flexiVideoCheckerCallback(this))
    }
    /**
     * Serialises sendCompleteAnalytics, so the check and the set of completedEventSent cannot
     * interleave between two callers.
     */
    private val completeMutex: Mutex = Mutex()

    /**
     * The flexi currently shown. It is set only when displayInternal succeeds, and cleared by
     * closeFlexi or by a failed attempt while nothing was shown.
     */
    internal var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    /**
     * A presentation built by display and still being prepared. It is cleared on success and on
     * failure, and cancelPrepInternal disposes it as well as clearing it.
     */
    internal var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null

    /**
     * Pending block from postDelayed; a new postDelayed call or clearCloseTimer cancels it.
     */
    internal var delayedJob: Job? = null
    /**
     * The start-trigger run of activeEntryPoint; each new call cancels the previous run.
     */
    private var triggerInitialJob: Job? = null
    /**
     * The running display pipeline. A new display cancels the previous one, and closeFlexi cancels
     * it unless a next flexi is queued and the close was not user-initiated.
     */
    internal var displayFlexiJob: Job? = null

    /**
     * Metadata of the shown flexi, used for close and engage analytics; closeFlexi clears it.
     */
    internal var interactionMetadata: InteractionMetadata? = null

    companion object {}

    private fun createRequestDataUploader(): RequestDataUploader = defaultRequestDataUploaderFactory()

    private fun createFlexiXMLDataRetriever() = FlexiXMLDataRetrieverFactory()

    private fun createNetworkCallExecutor() = defaultNetworkCallExecutorFactory()

    private fun iterationCallback(actionManager: ActionManager): suspend (List<FlexiAction>, FlexiPresentation) -> Unit =
        actionManager::handleActions

    private fun requestCallback(actionManager: ActionManager) = requestManagerHandleActionsReferenceFactory(this)

    private fun flexiVideoCheckerCallback(controller: FlexiController): suspend (String, FlexiPresentation) -> String =
        controller::checkFlexiVideo

    private suspend fun handleVastFlexiUrl(data: String, url: String, mimeType: String) = logVast(data, url, mimeType)

    /**
     * A null body is logged as an empty string.
     */
    private suspend fun handleRequestUrl(data: String?, url: String, mimeType: String) =
        requestVastLog(data.orEmpty(), url, mimeType)

    /**
     * Adding an id that is already present leaves one entry, so starting the same id twice and
     * ending it once still empties the set.
     */
    internal fun onAnimationStarted(id: String) {
        activeAnimations.value = activeAnimations.value.toMutableSet().apply { add(id) }
    }

    /**
     * Removing an id that is not in the set changes nothing. Once the last id is removed, the
     * empty set releases the wait in activeEntryPoint.
     */
    internal fun onAnimationOver(id: String) {
        activeAnimations.value = activeAnimations.value.toMutableSet().apply { remove(id) }
    }

    /**
     * Runs the start triggers of the shown flexi once no animation is active. Because a new call
     * cancels the previous run, only the latest call is waiting at any time.
     */
    internal fun activeEntryPoint() {
        triggerInitialJob?.cancel()
        triggerInitialJob = lifecycleScope.launch(Dispatchers.IO) {
            // Wait until no animation is running
            activeAnimations.takeWhile { it.isNotEmpty() }.collect()
            // The presentation is read after the wait, so a flexi closed in the meantime runs no
            // start triggers.
            flexiPresentation?.let { presentation ->
                // Triggers whose start condition evaluates to true
                val triggers = presentation.flexi.flexiModel.triggers?.filter { trigger ->
                    val result = variableManager.execute(trigger.performOnStart, presentation)
                    // Only the exact string "true" passes, since toBooleanStrictOrNull gives null
                    // for "TRUE" or "1" and null becomes false. An empty performOnStart is still
                    // evaluated, but the isNotEmpty check then rejects the trigger.
                    trigger.performOnStart.isNotEmpty() && result.isNotEmpty() &&
                        (result.toBooleanStrictOrNull() ?: false)
                } ?: emptyList()
                // All chosen triggers start in parallel. coroutineScope returns only after every
                // one has finished, and a failure in one cancels the others.
                coroutineScope {
                    triggers.forEach { trigger ->
                        launch { triggerManager.executeTrigger(trigger, presentation) }
                    }
                }
            }
        }
    }

    val hasFlexi get() = flexiPresentation != null
    /**
     * Not focusable until display has finished, even when the model is focusable.
     */
    val isFlexiFocusable get() = flexiPrepState == FlexiPrepState.READY && flexiPresentation?.flexi?.flexiModel?.isFocusable == true
    /**
     * A focusable flexi counts as closable even when general.closeable is false.
     */
    val isFlexiClosable get() = flexiPrepState == FlexiPrepState.READY && (flexiPresentation?.flexi?.flexiModel?.general?.closeable == true || isFlexiFocusable)
    val flexiId get() = flexiPresentation?.flexi?.id
    /**
     * True when any view under root has focus, not only a view of the flexi.
     */
    val hasFlexiInFocus get() = hasFlexi && root().findFocus() != null
    /**
     * Closes with the defaults of closeCurrentFlexi: no close event, closable ignored, and the
     * close counts as user-initiated, which also cancels a pending display job.
     */
    fun reInit() {
        closeCurrentFlexi()
    }

    // Pre-caches the MC manifest if missing and returns its size in MB
    private suspend fun processMCManifest(
        mcTarget: IMCTarget,
        presentation: FlexiMainComponent.FlexiPresentation
    ): Long {
        // Missing frame metadata is replaced by the default on the target itself, so later readers
        // of the target see the same value.
        val metadata = mcTarget.frames ?: FlexiVideoMetadata.DEFAULT
        mcTarget.frames = metadata
        // A manifest already on the target is reused. Otherwise one is pre-cached from the
        // evaluated mcValue and stored back, so a later call reuses it unless pre-caching gave
        // null.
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
        // Long division by 1,048,576 truncates: 3,000,000 gives 2, and anything under 1,048,576
        // gives 0. A null manifest counts as 0.
        return manifest?.size?.div(1_048_576) ?: 0L
    }

    // Collects the memory needs of a presentation: MC manifest sizes are fetched in parallel and summed.
    private suspend fun CoroutineScope.buildMemoryRequirements(
        presentation: FlexiMainComponent.FlexiPresentation,
        mcMultiplicatorValue: Double,
        forceMC: Boolean = false
    ): FlexiMemoryRequirements {
        // With forceMC the mcForced targets are counted instead of mc; GIF and background GIF
        // targets are always added. Each target is processed in its own async child, and awaitAll
        // fails the whole call if any child fails.
        val mcSize = (if (forceMC) presentation.mcForced else presentation.mc)
            .plus(presentation.mcGifs)
            .plus(presentation.mcBGGifs)
            .map { async { processMCManifest(it, presentation) } }
            .awaitAll()
            .sum()

        // Counts IMAGE elements that do not use MC; elements that use MC are left out of this
        // count.
        val imagesCount = presentation.flexi.flexiModel.elements.count {
            it.type == FlexiElementType.IMAGE && !it.useMC()
        }

        // Backgrounds that are not rendered through MC, counted once each
        val backgroundsCount = presentation.flexi.flexiModel.elements.map { element ->
            listOfNotNull(
                if (element.designs?.background?.useMC() == true) null
                else element.designs?.background,
                if (element.designs?.focused?.background?.useMC() == true) null
                else element.designs?.focused?.background,
                if (element.designs?.unfocused?.background?.useMC() == true) null
                else element.designs?.unfocused?.background
            )
        }.flatten().distinct().size

        // Example: three non-MC images and two distinct non-MC backgrounds, one of them shared by
        // several elements, give 3 + 2 = 5.
        val imagesTotal = imagesCount + backgroundsCount

        // Fonts are counted by distinct path, so two entries with the same path count once; no
        // font list gives 0.
        val fontsCount = presentation.flexi.flexiModel.fonts?.map { it.path }?.distinct()?.size ?: 0

        // MC animation is present when a video element renders through MC (always the case with
        // forceMC) and is not one frame per second, or when any GIF or background GIF target
        // exists.
        val hasMCAnimations = presentation.flexi.flexiModel.elements.any {
            it.type == FlexiElementType.VIDEO && (forceMC || it.useMCVideo()) && !it.isOneFpsMC
        } || presentation.mcGifs.isNotEmpty() || presentation.mcBGGifs.isNotEmpty()

        // With forceMC every video is treated as MC, so hasNonMCVideo is false whatever the
        // elements are.
        val hasNonMCVideo = !forceMC && presentation.flexi.flexiModel.elements.any {
            it.type == FlexiElementType.VIDEO && !it.useMCVideo()
        }

        return FlexiMemoryRequirements(
            imagesTotal,
            fontsCount,
            mcSize.toDouble(),
            hasMCAnimations,
            hasNonMCVideo,
            mcMultiplicatorValue
        )
    }

    // Any failure during the check is treated as not enough memory.
    internal suspend fun isEnoughMemory(
        presentation: FlexiMainComponent.FlexiPresentation,
        androidMemorySpecs: AndroidMemorySpecs,
        reason: String,
        forceMC: Boolean = false
    ): Boolean = try {
        // buildMemoryRequirements needs a CoroutineScope receiver for its async children.
        // withContext supplies that scope and moves manifest fetching and evaluation to IO.
        coroutineScope {
            withContext(Dispatchers.IO) {
                val memoryRequirements = buildMemoryRequirements(presentation, androidMemorySpecs.mcMultiplicatorValue, forceMC)
                FlexiMemoryEvaluator.canRender(
                    root().context, memoryRequirements, androidMemorySpecs,
                    presentation.itgContextInternal, presentation.noShowLinks, reason
                )
            }
        }
    } catch (e: Exception) {
        // Cancellation of the caller propagates rather than being reported as missing memory.
        if (e is CancellationException) throw e
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
        false
    }

  /**
   * Starts the display pipeline for one flexi and returns at once. The work runs in
   * displayFlexiJob on the main ITG dispatcher, and each rejection on the way moves on to the next
   * queued flexi through launchNextAvailableFlexiPod.
   */
  fun display(
    flexi: Flexi,
    interactionOptions: InteractionOptions
  ) {
    // Only exceptions raised while checking for a conflict or launching the job reach the outer
    // catch; failures inside the launched coroutine do not.
    try {
      Logger.d(this::class.java.simpleName, "display cancel prev")
      Logger.d(this::class.java.simpleName, "root instance: ${Integer.toHexString(System.identityHashCode(root.invoke()))}," +
              "\ndisplay attempt id=${flexi.id} | ${flexi.podItemId}" +
              "\nwaitTillCurrentClose=${flexi.waitTillCurrentClose}" +
              "\ncurrentFlexiPresentation=${flexiPresentation?.flexi?.id} | ${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.podItemId}" +
              "\nnextFlexis=${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.id} | ${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.podItemId}" )
      // Another creative is active: only a queued next flexi that waits for the current one may pass
      if(
          (flexiPresentation != null
        || tempFlexiPresentation != null)
        && (!interactionOptions.isPauseAd() && interactionOptions.interactionMetadata?.parent != "flexi")
        && !(flexiPresentation?.flexi?.nextFlexis?.any { it.podItemId == flexi.podItemId } == true && flexi.waitTillCurrentClose)
      ) {
        // Reached when a flexi is shown or pending, the request is neither a pause ad nor started
        // from a flexi, and it is not the queued successor that waits for the close. The no-show
        // context comes from a presentation with zero sizes and is resolved only when the logger
        // calls the resolver.
        val currentInteractionMetadata = interactionMetadata
        ITGLogger.sendNoShowEvent(
          analyticsContext = AnalyticsContext(31, null, "Schedule conflict: another creative is being shown", null, flexiPresentation?.flexi?.id),
          contextInternalResolver = {
            FlexiMainComponent.FlexiPresentation(
              flexi = flexi,
              interactionMetadata = currentInteractionMetadata,
              containerWidth = 0,
              containerHeight = 0,
              screenWidth = 0,
              screenHeight = 0,
              schedulingType = null,
              estimatePlayerPosition = estimateCurrentVideoPosition,
              estimateRelativePosition = estimateCurrentRelativePosition,
            ).itgContextInternal()
          },
          vastErrorLinks = flexi.flexiModel.general?.analytics?.errorAsList
        )
        // On a conflict nothing is cancelled or queued, so the shown flexi carries on.
        return
      }

      // A newer display replaces an older pipeline that is still running; the older one is
      // cancelled wherever it is suspended.
      displayFlexiJob?.cancel()
      displayFlexiJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        Logger.d(this@FlexiController::class.java.simpleName, "root instance: ${Integer.toHexString(System.identityHashCode(root.invoke()))},\n" +
                "display id=${flexi.id}, podItemId=${flexi.podItemId}")

        // A presentation left over from the cancelled pipeline is disposed before the new one
        // starts.
        cancelPrepInternal()
        // A first presentation with zero sizes, used only to resolve data and VAST; the sized
        // presentation is built later.
        var flexiPresentation = FlexiMainComponent.FlexiPresentation(
          flexi = flexi,
          interactionMetadata = interactionOptions.interactionMetadata,
          containerWidth = 0,
          containerHeight = 0,
          screenWidth = 0,
          screenHeight = 0,
          schedulingType = interactionOptions.schedulingType,
          estimatePlayerPosition = estimateCurrentVideoPosition,
          estimateRelativePosition = estimateCurrentRelativePosition,
        )
        val resolvedFlexi = try {
          // Only the first entry of the VAST result is used. A null or empty result keeps the
          // flexi as it was given.
          val processedFlexis = vastFlexiProcessor.processVastFlexi(flexiPresentation.flexi, flexiPresentation)
          val firstVastFlexi = processedFlexis?.firstOrNull()
          val resolvedFlexi = if (firstVastFlexi != null) {
            // For a wrapper that holds only the VAST request, the resolved flexi replaces the
            // original, and the original's data JSON is loaded into the new presentation. If that
            // load throws, the original's data is set to null and resolution carries on.
            if (flexiPresentation.flexi.flexiModel.hasVastWrapperRequestOnly()) {
              val copiedOriginalFlexi = flexiPresentation.flexi
              flexiPresentation =
                flexiPresentation.copy(flexi = firstVastFlexi)
              try {
                dataManager.processJson(copiedOriginalFlexi.flexiModel.data, flexiPresentation, false)
              } catch (e: Exception) {
                copiedOriginalFlexi.flexiModel.data = null
              }
            }
            firstVastFlexi
          }
          else {
            // Without a VAST result, the flexi's own data JSON is loaded and the flexi itself is
            // kept.
            dataManager.processJson(flexi.flexiModel.data, flexiPresentation)
            flexi
          }
          // The retriever is released here on success and in the catch on failure, so it is freed
          // on both paths.
          flexiXMLDataRetriever.release()
          resolvedFlexi
        } catch (e: Exception) {
          flexiXMLDataRetriever.release()
          // Cancellation ends this stale job instead of launching the next pod.
          if (e is CancellationException) throw e
          // Any other failure while resolving skips this flexi and tries the next available pod.
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        // From here on the presentation carries the resolved flexi, and the checks below run
        // against it.
        flexiPresentation = flexiPresentation.copy(flexi = resolvedFlexi)

        // Each check below reports its own error, tries the next pod and ends this job. They run
        // in order, so a later check runs only when every earlier one has passed.
        if (!flexiPresentation.flexi.validateModel()) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: flexi model is invalid", null),
            contextInternalResolver = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        if (flexiPresentation.flexi.flexiModel.hasMultipleMainVideoElements()) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: model has multiple main videos", null),
            contextInternalResolver = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        // The video checker returns an adjusted model or null. A null rejects the flexi without an
        // error event from this method.
        val flexiModel =
          flexiVideoChecker.validateVideo(
            flexiPresentation.flexi.flexiModel, flexiPresentation, interactionMetadata)
        if (flexiModel == null) {
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        val validatedFlexi = flexiPresentation.flexi.copy(flexiModel = flexiModel)
        // A missing duration becomes an empty expression, which is evaluated like any other.
        val originalDuration = validatedFlexi.flexiModel.general?.duration ?: ""

        val duration = variableManager.execute(originalDuration, flexiPresentation)
        // parseDuration gets 15.0 as a fallback, and the flexi is rejected only when it still
        // returns null.
        if (DurationUtils.parseDuration(duration, 15.0) == null) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: couldn't parse flexi duration: ${flexiPresentation.flexi.flexiModel.general?.duration}", null),
            contextInternalResolver = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        // A null condition list is passed on as an empty one.
        if (!conditionManager.evaluateCondition(
            conditions = flexi.flexiModel.general?.conditions.orEmpty(),
            flexiPresentation = flexiPresentation,
          )
        ) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: conditions are not satisfied: ${flexiPresentation.flexi.flexiModel.general?.conditions}", null),
            contextInternalResolver = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        // Channel memory specs fall back to the defaults when reading them throws.
        val memorySpecs = try {
          RepositoryModule.channelRepository.currentChannel.androidMemorySpecs()
        } catch (e: Exception) { AndroidMemorySpecs.DEFAULT }
        // First memory check, made before any rendering; displayInternal checks again with reason
        // pre_show_ready once content is ready.
        if (!isEnoughMemory(flexiPresentation, memorySpecs, reason = "pre_show_not_ready")) {
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        // Root view geometry is read off the main thread, only while the main thread responds
        val view = root.invoke()
        // A throwing (other than by cancellation) or null build() is reported, and the next pod is
        // tried.
        flexiPresentation = try {
          FlexiMainComponent.FlexiPresentation(
            flexi = validatedFlexi,
            interactionMetadata = interactionOptions.interactionMetadata,
            screenWidth = withContext(Dispatchers.IO) {
              // Each size is read separately. If the helper gives null, the value falls back to 0
              // instead of failing the build. The renderer's size is the screen, the root's the
              // container, as displayInternal verifies them.
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                flexiRenderer().width
              }
            } ?: 0,
            screenHeight = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                flexiRenderer().height
              }
            } ?: 0,
            containerWidth = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) { view.width }
            } ?: 0,
            containerHeight = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) { view.height }
            } ?: 0,
            schedulingType = interactionOptions.schedulingType,
            closable = validatedFlexi.flexiModel.general?.closeable == true,
            estimatePlayerPosition = estimateCurrentVideoPosition,
            estimateRelativePosition = estimateCurrentRelativePosition,
            androidMemorySpecs = memorySpecs,
          ).build()
        } catch (e: Exception) {
          // Cancellation passes through, so a cancelled pipeline stops; any other error becomes
          // null and takes the reporting path below.
          if (e is CancellationException) throw e
          null
        } ?: run {
          // The error context comes from the earlier presentation without sizes, because building
          // the sized one failed.
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: couldn't build presentation", null),
            contextInternalResolver = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        // Published before displayInternal, so cancelFlexiPrep can compare its scheduling type and
        // dispose it while it waits.
        this@FlexiController.tempFlexiPresentation = flexiPresentation
        // displayInternal suspends until the flexi is shown or rejected. Either way, the first
        // next flexi of the resolved flexi, if there is one, is displayed afterwards.
        if (displayInternal(
            flexiPresentation = flexiPresentation,
            interactionMetadata = interactionOptions.interactionMetadata,
            flexiRenderTime = interactionOptions.absoluteFireTime,
          )
        ) {
          launchNextFlexiPod(flexiPresentation.flexi, interactionOptions)
        }
        else {
          launchNextFlexiPod(flexiPresentation.flexi, interactionOptions)
        }
      }
    } catch (ex: Exception) {
      if (LibraryModule.enableLogs) {
        ex.printStackTrace()
      }
    }
  }

    //region event handlers

    fun receivedKeyEvent(event: KeyEvent): Boolean {
        // Consumes any key other than Back while a flexi is READY and the renderer holds focus.
        // Such input makes the presentation not interruptible and cancels the close timer.
        // Otherwise, and on exceptions, it returns false and leaves the key to the host.
        try {
            if (flexiPrepState == FlexiPrepState.READY && event.keyCode != KeyEvent.KEYCODE_BACK) {
                if (flexiRenderer().findFocus() != null) {
                    flexiPresentation?.let {
                        it.isInterruptible = false
                    }
                    clearCloseTimer()
                    return true
                } else return false
            } else return false
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
        return false
    }

    /**
     * Returns true when a close was scheduled, before the close has run. Without force, a
     * focusable flexi counts as closable, and otherwise the presentation's closable flag decides;
     * an ad break can be closed either way. Example: not forced, not focusable, closable false and
     * no ad break gives false and does nothing.
     */
    fun handleBackPressIfNeeded(force: Boolean): Boolean {
        try {
            var result = false
            val isAdBreak = flexiPresentation?.isAdBreak ?: false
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
                        // Reached only when skipAd did not return true; a true result leaves the
                        // flexi open and returns false.
                        result = true
                        // The close runs later on the main ITG dispatcher with the presentation
                        // captured here, even if a different one has become current by then.
                        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                            closeFlexi(
                                flexiPresentation = presentationToClose,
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

    /**
     * Closes the shown flexi when ignoreClosable is set, when it is focusable and the renderer
     * holds focus, or when its presentation is closable. During an ad break, a true result from
     * skipAd prevents the close. With the defaults it closes whenever a flexi is shown, unless
     * that check stops it, and sends no close event.
     */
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
            // The decisions are made inside the coroutine, so they use whichever flexi is current
            // when it runs, not the one current at the call.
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
                    val closeConditionsFulfilled = ignoreClosable || hasFocus || closable
                    if (closeConditionsFulfilled) {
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
                                flexiPresentation = presentationToClose,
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

    /**
     * Acts only when the current flexi is a pause ad. skipAd runs through
     * runSuspendIfMainThreadIsHealthy, and only a result of exactly true prevents the close; false
     * or null closes with a user-initiated close event.
     */
    fun closePauseAdFlexi() {
        try {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                Logger.d(this@FlexiController.javaClass.simpleName, "closePauseAdFlexi isPauseAd=${flexiPresentation?.flexi?.isPauseAd}")
                if (flexiPresentation?.flexi?.isPauseAd != true) return@launch
                val presentationToClose = flexiPresentation ?: return@launch
                // Skips the ad off the main thread once the main thread is responsive
                val skipAdResult = runSuspendIfMainThreadIsHealthy {
                    flexiPresentation?.skipAd?.invoke()
                }
                Logger.d(this@FlexiController.javaClass.simpleName, "closePauseAdFlexi skipAdResult=${skipAdResult}")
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
            // With a scheduling type given, the pipeline is cancelled only if there is no pending
            // presentation or the pending one has that type. Example: a pending "absolute" flexi
            // survives cancelFlexiPrep("session"), while cancelFlexiPrep() with no argument always
            // cancels.
            val cancelPrep = if (schedulingType != null) {
                tempFlexiPresentation == null || tempFlexiPresentation?.schedulingType == schedulingType
            } else {
                true
            }
            if (cancelPrep) {
                // Cancelling the job stops preparation; a flexi that is already shown is left
                // untouched.
                displayFlexiJob?.cancel()
                cancelPrepInternal()
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    /**
     * Drops only preparation state, namely the pending presentation and the memory monitor;
     * flexiPresentation and displayLock are left as they are.
     */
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

    /**
     * Tries to show one presentation and returns true only when it became the current one; every
     * failure, including a thrown exception other than cancellation, returns false.
     */
    private suspend fun displayInternal(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
        flexiRenderTime: Long = 0L
    ): Boolean {
        // The renderer builds the unit with a fresh GifPlayer and this controller. general!!
        // throws for a model without general, and the outer catch turns that into false.
        try {
            flexiPrepState = FlexiPrepState.PREPARING
            val renderer = flexiRenderer()
            val presentable = flexiRenderer().buildPresentableUnit(
                flexiPresentation, GifPlayer(renderer.context), this
            )
            // A missing timeout means 30. In the waits below it is multiplied by 1000 for the
            // presenting lock and passed unchanged to awaitFlexi; a value of zero or less skips
            // both waits.
            val timeoutValue = flexiPresentation.flexi.flexiModel.general!!.timeout ?: 30L
            val hasTimeout = (timeoutValue > 0)
            // A flexi with a video element is not shown when it has no timeout
            val videoWithoutTimeout = !hasTimeout && flexiPresentation.flexi.flexiModel.hasVideoElement()

            Logger.d(
                this::class.java.simpleName,
                "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                        "\ndisplay id=${flexiPresentation.flexi.id} waitOnReady"
            )
            // The checks run in order and stop at the first false: content readiness, the close of
            // the current flexi (possibly without a time limit), layout sizes, fire time, playback
            // state and memory. Example: timeout 0 with a video element fails at once, while
            // timeout 0 without one skips the readiness waits.
            val displayable = !videoWithoutTimeout &&
                    (!hasTimeout || (renderer.presentingLock.presentableState.waitTillReady(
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
                // The lock is taken before the state changes over, so a queued flexi that waits
                // for the close stays blocked until closeFlexi unlocks it.
                displayLock.presentableState.tryLock("DISPLAY_NEW_NOT_READY")
                Logger.d(
                    this::class.java.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                            "\ndisplayInternal play animation, currentVideoTime=${flexiPresentation.estimatePlayerPosition()}"
                )
                tempFlexiPresentation = null
                this.flexiPresentation = flexiPresentation
                this.interactionMetadata = interactionMetadata

                // READY turns on key, back and close analytics handling for this flexi, and
                // analytics state from the previous flexi is cleared.
                flexiPrepState = FlexiPrepState.READY
                flexiAnalytics.clear()
                try {
                    // The display log runs in its own coroutine, so estimating the player position
                    // does not delay showing.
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
                // Playback state is checked again just before showing, since the waits above can
                // take a long time; coroutineScope waits until displayPresentable returns.
                coroutineScope {
                    val currentVideoTime = flexiPresentation.estimatePlayerPosition()
                    if (checkIfDisplayable(flexiPresentation.schedulingType)) {
                        presentable.displayPresentable(
                            currentVideoTime ?: 0L,
                            this@FlexiController
                        )
                    }
                }

                true
            } else {
                // Existing state is cleared only when no other flexi is current, so a failed
                // successor does not reset the one still shown.
                val clearState = this.flexiPresentation == null

                Logger.d(
                    this::class.java.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                            "\ncan't display flexi ${flexiPresentation.flexi.id}, clear state $clearState"
                )
                // When MC error contexts are present, each one is reported. Otherwise a single
                // event names the first waitable that is still NotReady or in TerminatingError, or
                // null when there is none.
                presentable.getMcErrorContext()?.let { mcErrorContext ->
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
                    val nextUpState = presentable.waitableFlow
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
                // The failed presentation is disposed and the pending slot is cleared whatever
                // clearState is.
                flexiPresentation.dispose()
                if (clearState) {
                    flexiPrepState = FlexiPrepState.STANDBY
                    this.flexiPresentation = null
                }
                tempFlexiPresentation = null

                presentable.clear()
                if (clearState) {
                    // Unlocked only when nothing is shown, so a shown flexi keeps blocking queued
                    // ones.
                    displayLock.presentableState.tryUnlock()
                }
                displayNoFlexiMemoryState()

                // A flexi that waited for a close and has no successor runs clearFlexi, which
                // clears the renderer and undoes the main video resize.
                if (clearState && (flexiPresentation.flexi.nextFlexis.isNullOrEmpty()) &&
                    flexiPresentation.flexi.waitTillCurrentClose) {
                    clearFlexi(flexiPresentation.flexi)
                }
                false
            }
        } catch (e: Exception) {
            // Cancellation propagates, so the cancelled job does not go on to the next pod.
            if (e is CancellationException) throw e
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            return false
        }
    }

    /**
     * Used after a flexi is rejected before display; the first of its next flexis is displayed in
     * its place.
     */
    private fun launchNextAvailableFlexiPod(
        flexi: Flexi,
        interactionOptions: InteractionOptions,
    ) {
        try {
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
                    // Rewriting the shown flexi's queue makes the replacement and its followers
                    // its next flexis, so the conflict check in display lets the replacement
                    // through when it waits for the close. Example: with A shown and B rejected,
                    // where B's next is C and C's next is D, A's queue becomes [C, D].
                    presentationFlexi.nextFlexis =
                        listOf(nextFlexi) + (nextFlexi.nextFlexis ?: emptyList())
                }
                display(nextFlexi, interactionOptions)
            } else if (flexiPresentation == null && flexi.waitTillCurrentClose) {
                // With nothing shown and nothing queued, the wait starts in a new coroutine and
                // its result is not used.
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    waitTillCurrentClose(flexi)
                }
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Displays the first next flexi of the given flexi, if there is one. Unlike
     * launchNextAvailableFlexiPod, it leaves the shown flexi's queue as it is.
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
     * flexiRenderTime is an absolute time in epoch milliseconds, compared with
     * System.currentTimeMillis; 0 or a time in the past means no wait. Example: a fire time 2,500
     * ms ahead delays 2,500 ms. It always returns true, so it can sit in the && chain.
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
     * While the video plays, anything is displayable. While it is paused, only scheduling types
     * other than "absolute" and "session", null included, are displayable.
     */
    private fun checkIfDisplayable(schedulingType: String?): Boolean {
        return !isVideoPaused() || (
            schedulingType != "absolute" &&
                schedulingType != "session"
            )
    }

    /**
     * Returns true at once when the flexi does not wait for the current close. Otherwise it
     * suspends on displayLock, and cancelling the calling job is the only other way out.
     */
    private suspend fun waitTillCurrentClose(flexi: Flexi): Boolean {
        Logger.d(
            javaClass.simpleName,
            "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                "\nwaitTillCurrentClose start ${flexi.podItemId} waitTillCurrentClose ${flexi.waitTillCurrentClose}",
        )
        // Waits without a time limit until the currently displayed flexi releases the lock
        return (!flexi.waitTillCurrentClose || displayLock.presentableState.waitTillReady(Long.MAX_VALUE))
            .also {
                Logger.d(
                    javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))}," +
                        "\nwaitTillCurrentClose ${flexi.podItemId} res $it"
                )
            }
    }

    /**
     * Fire and forget on the secondary dispatcher; positions are estimated when the coroutine
     * runs, not when this method is called.
     */
    internal fun sendAnalytics(
        presentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
        target: String? = null,
        eventType: String = "impression",
    ) {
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
     * Returns the job so a caller can wait for the resize; layout is requested on Dispatchers.Main
     * after resizeMainVideo returns.
     */
    internal fun doResize(presentation: FlexiMainComponent.FlexiPresentation): Job =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            resizeMainVideo(presentation)
            withContext(Dispatchers.Main) { root().requestLayout() }
        }

    /**
     * Runs the renderer cleanup and the undo of the resize side by side. async starts them
     * immediately, so start() adds nothing, and coroutineScope waits for both. A failure in either
     * cancels the other and is only logged.
     */
    internal suspend fun clearFlexi(flexi: Flexi) {
        try {
            Logger.d(javaClass.simpleName, "clearFlexi " + flexi.id)
            coroutineScope {
                async {
                    clearFlexiWithHealthCheck()
                }.start()

                async {
                    runUndoResize(flexi)
                }.start()
            }

        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
        }

    }

    /**
     * Closes the given presentation on the main ITG dispatcher. It stops the monitor, sends the
     * close event when READY and requested, commits the renderer's closing and runs
     * closeFlexiMain. It then resets the current state and unlocks displayLock, so a waiting
     * successor can go on.
     */
    internal suspend fun closeFlexi(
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

        withContext(LibraryModule.mainITGDispatcher) {
            try {
                // The close log runs separately and is not awaited.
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
                if (flexiPrepState == FlexiPrepState.READY) {
                    if (sendCloseEvent){
                        sendAnalytics(
                            flexiPresentation,
                            interactionMetadata,
                            eventType = "close"
                        )
                    }
                }

                // On an automatic close, a queued next flexi's pipeline keeps running, so it can
                // show once the lock is released. A user close or an empty queue cancels it.
                if (isUserInitiated || flexiPresentation.flexi.nextFlexis.isNullOrEmpty()) {
                    displayFlexiJob?.cancel()
                }

                flexiRenderer().commitClosing(
                        sendCloseEvent = sendCloseEvent
                )

                Logger.d(
                    this@FlexiController.javaClass.simpleName,
                    "root instance: ${Integer.toHexString(System.identityHashCode(root()))},\nclosing $isUserInitiated  ${flexiPresentation.flexi.nextFlexis.isNullOrEmpty()} || ${displayFlexiJob == null} || ${tempFlexiPresentation == null}")

                // closeFlexiMain and any children it starts must finish before the state reset
                // below, and their failures reach this catch.
                coroutineScope {
                    closeFlexiMain(lifecycleScope, isUserInitiated, flexiPresentation)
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
            // The reset targets the current presentation, which may differ from the argument.
            // Unlocking here releases any display waiting in waitTillCurrentClose.
            try {
                this@FlexiController.flexiPresentation?.dispose()
                this@FlexiController.flexiPresentation = null
                interactionMetadata = null
                // Lets sendEngageAnalytics skip the first button focus again for the next flexi.
                isFirstElementAsButtonFocused = false
                displayLock.presentableState.tryUnlock()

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
     * Turns off timer closing on both the pending and the shown presentation and cancels the job
     * from postDelayed; receivedKeyEvent calls this on key input.
     */
    fun clearCloseTimer() {
        tempFlexiPresentation?.closeByTimer = false
        flexiPresentation?.closeByTimer = false
        delayedJob?.cancel()
        delayedJob = null
    }

    // The first focus on the first button is not counted as engagement
    private var isFirstElementAsButtonFocused = false

    /**
     * Serialises postDelayed jobs, so a replacement waits until the cancelled one has left the
     * lock.
     */
    private val delayMutex = Mutex()
    /**
     * Not tied to lifecycleScope; a job launched here keeps running when the coroutine that
     * launched it is cancelled.
     */
    private val eventScope = CoroutineScope(SupervisorJob())

    /**
     * Focus events are ignored when there is only one focusable component. The first focus of the
     * first button (index 0 and first in the list) is skipped once per flexi, and clicks are
     * always sent. Example: with two buttons, focus landing on the first one at start sends
     * nothing, and focusing it again later sends an event.
     */
    internal fun sendEngageAnalytics(buttonComponent: FlexiButtonComponent, onClick: Boolean) {
        val focusableComponents = flexiRenderer().focusableList
        if (!onClick && focusableComponents.size == 1) return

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
                        moduleId = presentation.flexi.id,
                        moduleName = presentation.flexi.name,
                        interactionMetadata = interactionMetadata,
                        target = buttonComponent.model?.buildTarget(onClick = onClick),
                        flexiSubType = presentation.flexi.type,
                        playerTime = estimateCurrentVideoPosition(),
                        relativeTime = estimateCurrentRelativePosition(),
                    ),
                    "engage",
                )
            }
        }
    }

    /**
     * Sends the complete event at most once per presentation, because the flag is checked and set
     * under completeMutex. The send runs in eventScope and is joined, so cancelling the caller
     * stops the wait but not the send.
     */
    suspend fun sendCompleteAnalytics(presentation: FlexiPresentation) = completeMutex.withLock {
        if (!presentation.completedEventSent) {
            presentation.completedEventSent = true

            coroutineScope {
                eventScope.launch(LibraryModule.secondaryITGDispatcher) {
                    val playbackTimeMs = estimateCurrentVideoPosition()
                    val playbackRelativeTimeMs = estimateCurrentRelativePosition()
                    // The target is the relative time with an R suffix when it is 0 or more, so
                    // 1500 gives "1500R". A negative or null relative time falls back to the
                    // player time as a string.
                    val target = playbackRelativeTimeMs
                        ?.takeIf { it >= 0L }
                        ?.let { "${it}R" }
                        ?: playbackTimeMs?.toString()

                    sendAnalyticsEvent(
                        AnalyticsInfo(
                            module = AnalyticsModule.FLEXI,
                            moduleId = presentation.flexi.id,
                            moduleName = presentation.flexi.name,
                            interactionMetadata = interactionMetadata,
                            target = target,
                            flexiSubType = presentation.flexi.type,
                            playerTime = playbackTimeMs,
                            relativeTime = playbackRelativeTimeMs,
                        ),
                        "complete",
                    )
                }.join()
            }
        }
    }

    /**
     * Schedules block on Dispatchers.IO after timeMillis and replaces any pending one. A duration
     * of -1 drops the block entirely. With no current flexi, an unparsable duration or a remaining
     * value that is not positive, the remaining value becomes -1 and the block runs after the
     * delay.
     */
    internal fun postDelayed(block: () -> Unit, timeMillis: Long) {
        delayedJob?.cancel()  // cancels only if delayed job has a value
        delayedJob = lifecycleScope.launch(Dispatchers.IO) {
            delayMutex.withLock {
                val remainingMillis = evaluateDuration()?.let { duration ->
                    if (duration == -1L) return@withLock
                    duration - timeMillis
                }
                    ?.takeIf { it > 0 }
                    ?.times(1000)
                    ?: -1L
                if (remainingMillis == -1L || timeMillis <= remainingMillis) {
                    delay(timeMillis)
                    if (coroutineContext.isActive)
                        block()
                }
            }
        }
    }

    /**
     * The current flexi's duration in whole seconds, or null without a flexi.
     */
    private suspend fun evaluateDuration(): Long? = flexiPresentation?.let {
        // parseDuration gets no fallback here, so an unparsable duration gives null; seconds are
        // rounded, so 7.5 becomes 8.
        DurationUtils.parseDuration(variableManager.execute(it.flexi.flexiModel.general?.duration ?: "", it))?.roundToLong()
    }

    /**
     * Shows the unit and starts what runs with it: impression, host notification, timeout close.
     */
    private suspend fun FlexiRenderer.PresentableFlexiUnit.displayPresentable(
        currentVideoTime: Long,
        controller: FlexiController
    ) = coroutineScope {
        Logger.d(controller.javaClass.simpleName, "displayPresentable ${flexiPresentation.flexi.id} at $currentVideoTime")
        // showFlexiUnit and the entry point triggers get this scope, so coroutines they launch in
        // it are waited for before displayPresentable returns.
        controller.showFlexiUnit(this, this@displayPresentable, flexiPresentation)
        controller.activeEntryPointTriggers(this, emptyList(), flexiPresentation)
    }

    suspend fun onInternalVarsUpdated() {
        // Reports the key prefix "vars.internal." to variableManager as updated.
        variableManager.onKeyUpdated("vars.internal.")
    }

    /**
     * Builds the showing event on the secondary dispatcher: the duration with 15 as fallback, the
     * main video rect recomputed on a copy, interactivity, and the raw JSON read into a map. The
     * !! relies on parseDuration returning a value once a fallback is given.
     */
    internal suspend fun notifyFlexiShowing(presentation: FlexiPresentation) {
        withContext(LibraryModule.secondaryITGDispatcher) {
            val evaluatedDuration = DurationUtils
                .parseDuration(
                    variableManager.execute(presentation.flexi.flexiModel.general?.duration ?: "", presentation),
                    15.0
                )!! // default 15 seconds
            val flexiMainVideo = presentation.flexi.flexiModel.mainVideo?.let { element ->
                (element
                    .copy(
                        rect = presentation.flexi.flexiModel.mainVideo?.rect
                            ?.updateRect(null, this@FlexiController, presentation)
                    )
                    .invalidateModel() as FlexiElement)
            }
            // A missing rect part falls back to 0 for the margins and to the container size for
            // width and height, so no rect on a 1920×1080 container reports (0, 0, 1920, 1080).
            flexiMainVideo?.invalidateActualSize()
            // This calls the constructor callback property, not this method.
            notifyFlexiShowing.invoke(
                ITGAdEvent(
                    duration = evaluatedDuration,
                    videoRect = flexiMainVideo?.let {
                        VideoRect(
                            xMargin = it.rect?.xMarginPixels ?: 0.0,
                            yMargin = it.rect?.yMarginPixels ?: 0.0,
                            width = it.rect?.widthPixels ?: presentation.containerWidth.toDouble(),
                            height = it.rect?.heightPixels ?: presentation.containerHeight.toDouble(),
                        )
                    },
                    adType = presentation.flexi.type ?: "",
                    isInteractive = presentation.flexi.flexiModel.isFocusable,
                    flexiObject = LibraryModule.gson.fromJson<Map<String, Any>>(
                        presentation.flexi.flexiModel.rawJson ?: "",
                        object : TypeToken<Map<String, Any?>>() {}.type,
                    )
                ),
            )
        }
    }

    /**
     * Logs a fixed memory-check record, both after a failed display and when the monitor finds
     * memory short.
     */
    internal fun displayNoFlexiMemoryState() {
        Logger.logMemory(FlexiMemoryCheckWrapper(FlexiMemoryCheckData("0mb", "0mb", "false", "false")))
    }

    /**
     * The time watched it reports is the flexi's evaluated duration, with 15 as fallback, not a
     * measured time; the rect and JSON are built as in notifyFlexiShowing.
     */
    internal suspend fun notifyFlexiClosed(presentation: FlexiMainComponent.FlexiPresentation) {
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
            mainVideo?.invalidateActualSize()
            val event = ITGOverlayView.ITGAdEvent(
                timeWatchedSeconds,
                mainVideo?.let { element ->
                    VideoRect(
                        element.rect?.xMarginPixels ?: 0.0,
                        element.rect?.yMarginPixels ?: 0.0,
                        element.rect?.widthPixels ?: presentation.containerWidth.toDouble(),
                        element.rect?.heightPixels ?: presentation.containerHeight.toDouble()
                    )
                },
                presentation.flexi.type ?: "",
                presentation.flexi.flexiModel.isFocusable,
                LibraryModule.gson.fromJson(
                    presentation.flexi.flexiModel.rawJson ?: "",
                    object : TypeToken<Map<*, *>>() {}.type
                )
            )
            notifyFlexiClosed.invoke(event)
        }
    }

    /**
     * Rechecks memory every second while the flexi is shown, if the channel enables live
     * monitoring. Requirements are built once at the start. The first failed check logs the
     * no-memory state on the main dispatcher and ends the loop, and cancelPrepInternal or
     * closeFlexi also stop it.
     */
    internal fun startMemoryMonitor(presentation: FlexiMainComponent.FlexiPresentation) {
        memoryMonitorJob?.cancel()
        memoryMonitorJob = lifecycleScope.launch(Dispatchers.IO) {
            val androidMemorySpecs = try {
                RepositoryModule.channelRepository.currentChannel.androidMemorySpecs()
            } catch (e: Exception) {
                AndroidMemorySpecs.DEFAULT
            }
            if (!androidMemorySpecs.enableLiveMemoryMonitoringValue) return@launch

            val memoryRequirements = buildMemoryRequirements(
                presentation,
                androidMemorySpecs.mcMultiplicatorValue
            )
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
                    lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                        displayNoFlexiMemoryState()
                    }
                    return@launch
                }
                delay(1000)
            }
        }
    }

    /**
     * Null data becomes an empty JsonObject, and the work runs on IO through the health-checked
     * helper with the same arguments used elsewhere in this class.
     */
    suspend fun showElement(tag: String, index: Int?, data: JsonObject?): Job? = withContext(Dispatchers.IO) {
        showElementHealthyCheck(100L, 15, 5000L, tag, index, data ?: JsonObject())
    }

    /**
     * The helper passes its attempt to hideElementWhenHealthy, and a null from the helper is
     * returned as a null Job.
     */
    suspend fun hideElement(tag: String): Job? = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) { attempt -> hideElementWhenHealthy(attempt, tag) }
    }

    suspend fun animateElement(tag: String, animation: String, value: String, duration: Long): Unit = withContext(Dispatchers.IO) {
        animateElementWithHealthCheck(100L, 15, 5000L, tag, animation, value, duration)
    }

    /**
     * Shows a flexi given as raw JSON, as an injection; a duration in seconds replaces the flexi's
     * own.
     */
    fun injectFlexi(flexiJson: String, url: String, duration: Long?) {
        // JSON that does not parse returns without showing anything.
        val flexiModel = FlexiUtils.parseFlexi(flexiJson, url) { ITGLogger.ITGContextInternal.DEFAULT } ?: return
        // Example: a duration of 10 sets general.duration to "10", while null keeps the model's
        // own duration.
        val model = duration?.let { flexiModel.copy(general = flexiModel.general?.copy(duration = "$it")) } ?: flexiModel
        // The id falls back from general.id to the model id and then to an empty string, and the
        // conflict rules in display still apply to the injected flexi.
        display(
            Flexi(model, null, model.general?.id ?: model.id.orEmpty(), model.name.orEmpty()),
            InteractionOptions(InteractionMetadata.buildInjectionMetadata(model.general?.id))
        )
    }
}
