/*
 * Turns a flexi presentation into component views stacked in three full-size layers (components
 * below the main video, the safe video area, components above it), shows and tears them down, and
 * drives TV remote focus between them. buildPresentableUnit creates one component per element,
 * adds it transparent to the bottom or top layer, and collects waitables (preload components plus
 * font loading) that awaitFlexi blocks on. proceed, under the mutex, cleans the old unit, swaps in
 * the new one, runs the resize callback and fades the new views in, then activates the controller
 * and GIF player and retries focus. indexMap with currentElementIndex records insertion order, so
 * getChildren lists components in build order across both layers. focusSearch replaces default
 * navigation with a search over components whose span overlaps the focused one, wrapping at both
 * ends.
 */
package com.valnolio.inthegametv.flexi

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.waitTillReady
import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiLabelComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiQrCodeComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiContainerComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiListComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.ExtensionUtils
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RemoteFontManager
import com.valnolio.inthegametv.utils.SafeFrameLayout
import com.valnolio.inthegametv.utils.ViewUtils
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * FlexiRenderer is the entry point of displaying visual flexi elements
 */
class FlexiRenderer : LifecycleAwareFrameLayout {

    /**
     * clean calls tryUnlock on this lock's state when it finishes, including when there was no
     * previous unit; other code can wait on it as an IFlexiWaitable.
     */
    val presentingLock = PresentingLock()

    /**
     * Middle layer; it is added between bottomLayer and topLayer, so components are drawn either
     * under or over it.
     */
    val safeFrameLayout: SafeFrameLayout

    /**
     * Serializes proceed calls, so the cleaning and presenting of two units never interleave.
     */
    @VisibleForTesting
    internal val mutex = Mutex()

    /**
     * Unit currently on screen; proceed replaces it only after the previous one has been cleaned.
     */
    @VisibleForTesting
    internal var model: PresentableFlexiUnit? = null
    /**
     * Next insertion index written into indexMap; clean resets it to 0.
     */
    private var currentElementIndex = 0
    /**
     * Holds components whose zIndex is lower than the main video's; it is added first, so it is
     * drawn beneath safeFrameLayout.
     */
    private val bottomLayer = FrameLayout(context)

    private val topLayer = FrameLayout(context)

    // insertion order of the added components, keyed by their identity hash
    private val indexMap = mutableMapOf<String, Int>()

    /**
     * Full-size layer anchored top-start; both constructors build it after the other layers get
     * their params.
     */
    private fun buildVideoArea(): SafeFrameLayout = SafeFrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
        }
    }

    // Constructors
    constructor(context: Context) : super(context) {
        // Both constructors run the same setup and must stay in step; the addView order below
        // fixes the drawing order bottomLayer, safeFrameLayout, topLayer.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bottomLayer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        topLayer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        safeFrameLayout = buildVideoArea()
        addView(bottomLayer)
        addView(safeFrameLayout)
        addView(topLayer)
    }

    /**
     * Mirrors the single-argument constructor; a change to one must be repeated here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bottomLayer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        topLayer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        safeFrameLayout = buildVideoArea()
        addView(bottomLayer)
        addView(safeFrameLayout)
        addView(topLayer)
    }

    /**
     * Direct layer children tracked in indexMap, in insertion order, narrowed to components
     * flagged isFocusableChild; views nested inside containers are not included.
     */
    val focusableList: List<FlexiBaseComponent<*>>
        get() = getChildren().filter { it is FlexiBaseComponent<*> }
            .map { it as FlexiBaseComponent<*> }
            .filter { it.isFocusableChild }
            .toList()

    /**
     * Forwards the closing signal to every item of the current unit; it does nothing when no unit
     * is shown.
     */
    fun commitClosing(sendCloseEvent: Boolean) {
        model?.flexiItems?.forEach { item ->
            item.onClosing(sendCloseEvent)
        }
    }

    /**
     * Builds a unit without presenting it: fonts are registered, components are created and added
     * transparent to the layers, then the font waitable is appended after the component waitables.
     * The result is later passed to proceed, so the new views sit beside the old ones until
     * proceed cleans the old unit.
     */
    suspend fun buildPresentableUnit(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        gifPlayer: GifPlayer?,
        flexiController: FlexiController,
    ): PresentableFlexiUnit {
        val unit = PresentableFlexiUnit(
            flexiPresentation = flexiPresentation,
            flexiItems = mutableListOf(),
            waitableFlow = mutableListOf(),
            gifPlayer = gifPlayer,
            flexiController = flexiController,
        )
        RemoteFontManager.prepareAddFonts(
            context,
            unit.flexiPresentation.flexi.flexiModel.fonts ?: emptyList(),
            LibraryModule.environment.resourceBaseURL
        )
        buildChildren(flexiPresentation, unit)
        preloadFonts(unit)
        return unit
    }

    /**
     * Runs through runSuspendIfMainThreadIsHealthy and returns its result. Because coroutineScope
     * waits for every child, all out- and in-animations started by clean and presentObjects finish
     * before processDisplayingFlow runs, even when clean does not await them itself.
     */
    suspend fun proceed(
        model: PresentableFlexiUnit?,
        doResize: () -> Unit = {},
    ): Any? = runSuspendIfMainThreadIsHealthy {
        mutex.withLock {
            coroutineScope {
                // renderingNew is true here, so clean awaits the hide animations inline only when
                // some item has an out animation.
                clean(this, this@FlexiRenderer.model, true)
                this@FlexiRenderer.model = model
                // Resizing happens after the old unit is removed and before the new views fade in.
                doResize()
                model?.let { presentObjects(this, it) }
            }
            processDisplayingFlow()
        }
    }

    /**
     * Starts one fade-in coroutine per element whose model exists and is not hidden. The
     * coroutines run in the caller's scope, so the caller waits for them. The try covers only
     * building the list; a failure inside an animation surfaces through that scope. The returned
     * list, or Unit after a caught exception, carries no data.
     */
    internal fun presentObjects(
        scope: CoroutineScope,
        presentableFlexiUnit: PresentableFlexiUnit,
    ): Any = try {
        presentableFlexiUnit.flexiItems.mapIndexed { _, element ->
            element.model?.also { model ->
                if (!model.isHidden) {
                    Logger.d(
                        javaClass.simpleName,
                        "presenting object ${element.model?.type}"
                    )
                    scope.async {
                        presentComponent(
                            flexiElement = element,
                            renderer = this@FlexiRenderer,
                        )
                    }.start()
                }
            }
            Unit
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Hidden elements are never presented; the others were built transparent and fade in here.
    private suspend fun presentComponent(flexiElement: FlexiBaseComponent<*>, renderer: FlexiRenderer) {
        Logger.d(renderer.javaClass.simpleName, "present ${flexiElement.model?.id}")
        // forceShowing makes the element fade in from the alpha 0 set in buildItem.
        flexiElement.animateElementIn(forceShowing = true)
    }

    /**
     * Used by clean for items that are still visible; the outgoing animation and removal are
     * delegated to animateOutAndRemove.
     */
    private suspend fun cleanComponent(flexiElement: FlexiBaseComponent<*>, renderer: FlexiRenderer) =
        animateOutAndRemove(flexiElement, renderer)

    // Ready once no font of the flexi is still loading.
    private suspend fun observePreloadFonts(state: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>) {
        RemoteFontManager.awaitFonts()
        state.tryUnlock()
    }

    /**
     * Called once presentation has finished. The focus loop runs on lifecycleScope, outside the
     * mutex, and polls every 100 ms. Only a false result retries; true, or any other value from
     * the wrapper, ends it. For example, with no focusable component it keeps polling until
     * lifecycleScope is cancelled.
     */
    internal fun processDisplayingFlow() {
        this.model?.flexiController?.activeEntryPoint()
        this.model?.gifPlayer?.commitOnReady()
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // retry until a component takes the focus
            while (isActive) {
                if (runSuspendIfMainThreadIsHealthy {
                        requestFlexiFocus()
                    } != false
                ) {
                    break
                }
                delay(100L)
            }
        }
    }

    /**
     * Adds one NotReady state, described by the font list, and unlocks it once
     * RemoteFontManager.awaitFonts returns. Wrapping it as an IFlexiWaitable in waitableFlow makes
     * awaitFlexi wait for fonts whether or not waitOnReady is set.
     */
    private fun preloadFonts(presentableFlexiUnit: PresentableFlexiUnit) {
        val fontWaitableStates = mutableListOf<StateFlow<IFlexiWaitable.FlexiWaitableState>>()
        val preloadFontState =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(
                IFlexiWaitable.FlexiWaitableState.NotReady(
                    "Fonts: ${presentableFlexiUnit.flexiPresentation.flexi.flexiModel.fonts}"
                )
            )
        fontWaitableStates.add(preloadFontState)
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            observePreloadFonts(preloadFontState)
        }
        presentableFlexiUnit.waitableFlow.add(object : IFlexiWaitable {
            override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>>
                get() = fontWaitableStates
        })
    }

    /**
     * Asks components in insertion order; the first one that accepts focus wins and the rest are
     * not asked.
     */
    internal suspend fun requestFlexiFocus(): Boolean {
        getChildren().mapNotNull { it as? FlexiBaseComponent<*> }.forEach {
            if (it.requestFlexiFocus()) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the components of the given presentation.
     */
    private suspend fun buildChildren(
        model: FlexiMainComponent.FlexiPresentation,
        presentableFlexiUnit: PresentableFlexiUnit
    ) {
        // The main video's zIndex is the threshold that splits elements between the layers; it
        // defaults to 0 when there is no main video.
        val mainVideoElementModel =
            presentableFlexiUnit.flexiPresentation.flexi.flexiModel.mainVideo?.invalidateModel()
        mainVideoElementModel?.invalidateActualSize()
        runSuspendIfMainThreadIsHealthy {
            val mainVideoZIndex = mainVideoElementModel?.zIndexInt ?: 0
            model.flexi.flexiModel.items?.forEach { element ->
                buildItem(element, presentableFlexiUnit, mainVideoZIndex)
            }
        }
    }

    /**
     * Creates the component for one element, configures it and records it in both the layer and
     * the unit. NONE and MAIN_VIDEO create no view. The ad-break component is created by class
     * name, and when that yields null the element is skipped the same way.
     */
    internal suspend fun buildItem(
        flexiElement: FlexiElement,
        presentableFlexiUnit: PresentableFlexiUnit,
        mainVideoZIndex: Int
    ) {
        val childView = when (flexiElement.type) {
            FlexiElementType.LABEL -> FlexiLabelComponent(context)
            FlexiElementType.BUTTON -> FlexiButtonComponent(context)
            FlexiElementType.IMAGE -> FlexiImageComponent(context)
            FlexiElementType.QRCODE -> FlexiQrCodeComponent(context)
            FlexiElementType.VIDEO -> FlexiVideoComponent(context)
            FlexiElementType.NONE,
            FlexiElementType.MAIN_VIDEO -> null

            FlexiElementType.CONTAINER -> FlexiContainerComponent(context)
            FlexiElementType.LIST -> FlexiListComponent(context)
            FlexiElementType.VIDEO_AD_BREAK -> ExtensionUtils.instantiateIfExists(
                "com.valnolio.inthegametv.flexi.components.ad.FlexiIMAAdBreakComponent",
                context,
                FlexiBaseComponent::class.java
            )

        }?.also { childView ->

            childView.tag = flexiElement.id

            // The child gets its model and the presentation context before visibility, elevation
            // and alpha are set from the element.
            childView.proceed(
                model = flexiElement,
                waitOnReady = presentableFlexiUnit.flexiPresentation.waitOnReady(),
                gifPlayer = presentableFlexiUnit.gifPlayer,
                flexiPresentation = presentableFlexiUnit.flexiPresentation,
                flexiController = presentableFlexiUnit.flexiController
            )

            childView.visibility =
                if (flexiElement.isHidden) View.GONE else View.VISIBLE
            // Elevation inside the layer follows zIndex, and a null zIndex counts as 0.
            childView.translationZ = flexiElement.zIndex?.toFloat() ?: 0f

            // A component becomes a waitable only when the presentation waits on ready and the
            // element requires preloading.
            if (presentableFlexiUnit.flexiPresentation.waitOnReady()
                && flexiElement.preloadRequired
            ) {
                presentableFlexiUnit.waitableFlow.add(childView)
            }

            // hide all views before start, use animation in if required
            if (childView.visibility == View.VISIBLE) {
                // Visible views start transparent so the fade-in in presentComponent starts from
                // invisible; hidden ones stay GONE and are never faded in.
                childView.alpha = 0f
            }

            // A lower zIndex goes under the video and an equal or higher one goes over it. For
            // example, with main video 5, an element at 3 goes to the bottom layer and one at 5
            // goes to the top.
            if (mainVideoZIndex > flexiElement.zIndexInt) {
                addBottomLayerElement(childView)
            } else {
                addTopLayerElement(childView)
            }
            // flexiItems keeps build order, which is the same order as the indexMap indices.
            presentableFlexiUnit.flexiItems.add(childView)
        }
    }

    /**
     * Tears down a unit. It starts clearing the frame cache on IO without waiting for it. Visible
     * items animate out, and hidden ones are removed at once along with their indexMap entry. It
     * then resets the index, releases the GIF player and unlocks presentingLock. Exceptions are
     * printed and not rethrown.
     */
    @VisibleForTesting
    internal suspend fun clean(
        scope: CoroutineScope,
        model: PresentableFlexiUnit?,
        renderingNew: Boolean,
    ) {
        try {
            Logger.d(
                scope.javaClass.simpleName,
                "start cleaning"
            )

            // With no previous unit there is nothing to remove, but the lock is still released.
            if (model == null) {
                presentingLock.presentableState.tryUnlock()
                return
            }

            lifecycleScope.launch(Dispatchers.IO) {
                FlexiFrameResolver(context).also {
                    it.clearCacheBlocking()
                }
            }

            val hideAnimations = model.flexiItems.map { item ->
                if (item.visibility == View.VISIBLE) {
                    scope.async {
                        cleanComponent(
                            flexiElement = item,
                            renderer = this@FlexiRenderer,
                        )
                    }
                } else {
                    scope.async {
                        (item.parent as? ViewGroup)?.removeView(item)
                        indexMap.remove(System.identityHashCode(item).toString())
                    }
                }
            }
            // True when any item has an out-animation time above zero. For example, times 0.0 and
            // 0.5 give true, so the hide animations are awaited.
            val hasOutAnimations =
                model.flexiItems.count { (it.model?.animations?.animationOutTime ?: 0.0) > 0.0 } > 0
            // Hide animations are awaited when not rendering a new unit or when some item really
            // animates out; otherwise they keep running in the scope.
            if (!renderingNew || hasOutAnimations) {
                hideAnimations.awaitAll()
            }

            Logger.d(
                scope.javaClass.simpleName,
                "cleared views"
            )
            // Units passed to proceed were built earlier, so their indices were assigned before
            // this reset.
            currentElementIndex = 0
            model.gifPlayer?.release()
            presentingLock.presentableState.tryUnlock()
            Logger.d(
                scope.javaClass.simpleName,
                "finished cleaning"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first search in child order for the first view whose tag equals the given tag.
     * pathComponents gathers the FlexiBaseComponent ancestors on the way down and drops them on
     * dead ends. On success it holds those ancestors, outermost first, without the match itself.
     * For example, container A, then list B, then tagged label C gives [A, B]. On failure it
     * returns to its starting contents. A null parent or tag returns null.
     */
    fun findChildrenWithTagRecursive(
        parent: ViewGroup? = this,
        tag: Any?,
        pathComponents: MutableList<FlexiBaseComponent<*>>
    ): View? {
        if (parent == null || tag == null) return null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is FlexiBaseComponent<*>) {
                pathComponents.add(child)
            }
            if (tag == child.tag) {
                pathComponents.remove(child)
                return child
            }
            if (child is ViewGroup) {
                val found = findChildrenWithTagRecursive(child, tag, pathComponents)
                if (found != null) {
                    pathComponents.remove(found)
                    return found
                }
            }
            if (child is FlexiBaseComponent<*>) {
                pathComponents.remove(child)
            }
        }
        return null
    }

    /**
     * Check view existing through hierarchy recusivly by tag
     * @return View - view object [View]
     * @param parent [ViewGroup]
     * @param tag [Any]
     */
    internal fun findChildWithTagRecursive(
        parent: ViewGroup? = this,
        tag: Any?
    ): View? {
        // Same traversal without path tracking; the parent itself is never compared, only its
        // descendants.
        if (parent == null || tag == null) return null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (tag == child.tag) {
                return child
            }
            if (child is ViewGroup) {
                val found = findChildWithTagRecursive(child, tag)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    /**
     * Handle TV remote navigation
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        // Without a focused view there is no position to search from, so the framework default
        // decides.
        if (focused == null) {
            return super.focusSearch(null, direction)
        }
        // The flexi-aware choice wins, and the framework search is used only when it finds
        // nothing.
        val next = nextFocusableFlexiComponent(focused, direction)
        return next ?: super.focusSearch(focused, direction)
    }

    /**
     * Finds the focused component, builds its span on both axes, and picks the next candidate for
     * down or right, or the previous one for up or left.
     */
    private fun nextFocusableFlexiComponent(
        currentlyFocused: View?,
        direction: Int
    ): View? {
        // Up and down move along y and test overlap on x; left and right move along x and test
        // overlap on y.
        val isUpDownFocus =
            when (direction) {
                FOCUS_UP, FOCUS_DOWN -> true
                else -> false
            }
        val isDownRightFocus = when (direction) {
            FOCUS_DOWN, FOCUS_RIGHT -> true
            else -> false
        }
        // Uses the focused view when it is a component itself; otherwise it uses the first
        // collected component that contains focus.
        val componentWithFocus =
            (if (currentlyFocused is FlexiBaseComponent<*>) {
                currentlyFocused
            } else {
                getAllFlexiBaseComponents().firstNotNullOfOrNull { list: List<FlexiBaseComponent<*>> ->
                    list.firstOrNull { it.findFocus() != null }
                }
            })
        val currX: Float
        val currY: Float
        if (componentWithFocus != null) {
            currX = ViewUtils.locationOnScreenX(componentWithFocus).toFloat()
            currY = ViewUtils.locationOnScreenY(componentWithFocus).toFloat()
        } else {
            val arr = IntArray(2)
            currentlyFocused?.getLocationOnScreen(arr)
            currX = arr[0].toFloat()
            currY = arr[1].toFloat()
        }
        val allComponentsCoordinate = getAllFlexiBaseComponents().map {
            // A single-entry group is positioned by its own component. A larger group is
            // positioned by the view four parents above its first entry, and the cast throws if
            // that view is not a FlexiBaseComponent.
            val v = (if (it.size == 1) it.first() else it.first().parent.parent.parent.parent) as FlexiBaseComponent<*>
            return@map Coordinate(
                ViewUtils.locationOnScreenX(v).toFloat(),
                ViewUtils.locationOnScreenY(v).toFloat()
            ) to FocusableItem(v, it)
        }

        // Spans run from the screen position across the component's size. For example, x 100 with
        // width 200 gives 100..300.
        val currentWidth = componentWithFocus?.width?.toFloat() ?: safeWidth(currentlyFocused)
        val currentCoordinateRangeX = currX..currX + currentWidth
        val currentHeight = componentWithFocus?.height?.toFloat() ?: safeHeight(currentlyFocused)
        val currentCoordinateRangeY = currY..currY + currentHeight
        // Returns null when no focused component was found, which sends focusSearch to the default
        // search.
        return componentWithFocus?.let {
            if (isDownRightFocus) {
                findNearestNextFlexiComponent(
                    allComponentsCoordinate,
                    isUpDownFocus,
                    it,
                    currentCoordinateRangeX,
                    currentCoordinateRangeY
                )
            } else {
                findNearestPrevFlexiComponent(
                    allComponentsCoordinate,
                    isUpDownFocus,
                    it,
                    currentCoordinateRangeX,
                    currentCoordinateRangeY
                )
            }
        }
    }

    /**
     * Bottom-layer groups come before top-layer groups; each group lists the components reachable
     * through one candidate.
     */
    private fun getAllFlexiBaseComponents(): List<List<FlexiBaseComponent<*>>> {
        val arr = mutableListOf<List<FlexiBaseComponent<*>>>()
        collectViews(arr, bottomLayer)
        collectViews(arr, topLayer)
        return arr
    }

    /**
     * Only visible components with a non-empty rect count. A focusable one adds itself as a
     * one-item group, a list adds one group of its components, and a container adds each of its
     * components as its own group. Other ViewGroups are searched recursively.
     */
    private fun collectViews(
        arr: MutableList<List<FlexiBaseComponent<*>>>,
        viewGroup: ViewGroup
    ) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is FlexiBaseComponent<*>) {
                val rect = child.model?.rect
                if (rect != null && !rect.isEmpty() && child.visibility == View.VISIBLE) {
                    if (child.visibility == View.VISIBLE
                        && child.isFocusableChild
                    ) {
                        arr.add(listOf(child))
                    }
                    if (child is FlexiListComponent) {
                        arr.add(child.getAllFlexiBaseComponents())
                    }
                    if (child is FlexiContainerComponent) {
                        arr.addAll(child.getAllFlexiBaseComponents().map { listOf(it) })
                    }
                }
            } else if (child is ViewGroup) {
                collectViews(arr, child)
            }
        }
    }

    /**
     * Finds the nearest next component that intersects with the current coordinate range.
     */
    private fun findNearestNextFlexiComponent(
        candidates: List<Pair<Coordinate, FocusableItem>>,
        isUpDownFocus: Boolean,
        currentElementObject: FlexiBaseComponent<*>,
        currentCoordinateRangeX: ClosedFloatingPointRange<Float>,
        currentCoordinateRangeY: ClosedFloatingPointRange<Float>
    ): FlexiBaseComponent<*>? {
        // Determine the current coordinate range to use for intersection checking
        val currentCoordinateRange =
            if (isUpDownFocus) currentCoordinateRangeX else currentCoordinateRangeY
        // Filter elements whose intersectCoordinateRange intersects with the current coordinate range
        val filteredElements = mutableListOf<Pair<Coordinate, FocusableItem>>()

        // Keeps candidates whose cross-axis span overlaps the current span; the focused component
        // overlaps itself, so it stays in the list.
        candidates.forEach {
            val (coordinate, viewUI) = it
            // Calculate movement coordinate range
            val movementCoordinateRange =
                if (isUpDownFocus) (viewUI.item.width ?: 0) else (viewUI.item.height ?: 0)
            val currX = coordinate.getIntersectCoordinateValue(isUpDownFocus)
            val intersectCoordinateRange = currX..currX + movementCoordinateRange.toFloat()
            // The spans overlap when the larger start is at most the smaller end. For example,
            // 100..300 and 250..350 give 250 <= 300, so the candidate is kept.
            if (currentCoordinateRange.start.coerceAtLeast(intersectCoordinateRange.start)
                <= currentCoordinateRange.endInclusive.coerceAtMost(intersectCoordinateRange.endInclusive)
            ) {
                filteredElements.add(it)
            }
        }
        // Candidates are sorted by their position on the movement axis.
        val sortedElements = filteredElements.sortedBy {
            it.first.getCoordinateValue(isUpDownFocus)
        }
        // This is -1 when the focused component is in no remaining group.
        val indexOfCurrentElementObject =
            sortedElements.indexOfFirst { it.second.children.contains(currentElementObject) }
        // Moves to the following group, wrapping to the first, and focuses that group's first
        // component. For example, sorted [A, B, C] from B gives C, and from C gives A. An index of
        // -1 also gives A.
        return sortedElements
            .getOrNull(if (indexOfCurrentElementObject + 1 < sortedElements.size) indexOfCurrentElementObject + 1 else 0)?.second?.children?.firstOrNull()

    }

    /**
     * Finds the nearest prev component that intersects with the current coordinate range.
     */
    private fun findNearestPrevFlexiComponent(
        candidates: List<Pair<Coordinate, FocusableItem>>,
        isUpDownFocus: Boolean,
        currentElementObject: FlexiBaseComponent<*>,
        currentCoordinateRangeX: ClosedFloatingPointRange<Float>,
        currentCoordinateRangeY: ClosedFloatingPointRange<Float>
    ): FlexiBaseComponent<*>? {
        // Determine the current coordinate range to use for intersection checking
        val currentCoordinateRange =
            if (isUpDownFocus) currentCoordinateRangeX else currentCoordinateRangeY
        // Filter elements whose intersectCoordinateRange intersects with the current coordinate range
        val filteredElements = mutableListOf<Pair<Coordinate, FocusableItem>>()

        // Same overlap filter as the next-direction search.
        candidates.forEach {
            val (coordinate, viewUI) = it
            // Calculate movement coordinate range
            val movementCoordinateRange =
                if (isUpDownFocus) (viewUI.item.width ?: 0) else (viewUI.item.height ?: 0)
            val currX = coordinate.getIntersectCoordinateValue(isUpDownFocus)
            val intersectCoordinateRange = currX..currX + movementCoordinateRange.toFloat()
            if (currentCoordinateRange.start.coerceAtLeast(intersectCoordinateRange.start)
                <= currentCoordinateRange.endInclusive.coerceAtMost(intersectCoordinateRange.endInclusive)
            ) {
                filteredElements.add(it)
            }
        }
        val sortedElements = filteredElements.sortedBy {
            it.first.getCoordinateValue(isUpDownFocus)
        }
        val indexOfCurrentElementObject =
            sortedElements.indexOfFirst { it.second.children.contains(currentElementObject) }
        // Moves to the preceding group and wraps to the last. For example, sorted [A, B, C] from B
        // gives A, and from A gives C. An index of -1 gives -2, which also selects C.
        return sortedElements
            .getOrNull(if (indexOfCurrentElementObject - 1 >= 0) indexOfCurrentElementObject - 1 else sortedElements.size - 1)?.second?.children?.firstOrNull()

    }

    /**
     * Returns the width of the provided view as a float. If the view is null, returns 0f.
     */
    private fun safeWidth(view: View?): Float {
        return view?.width?.toFloat() ?: 0f
    }

    /**
     * Returns the height of the provided view as a float. If the view is null, returns 0f.
     */
    private fun safeHeight(view: View?): Float {
        return view?.height?.toFloat() ?: 0f
    }

    /**
     * Returns a sequence of the child views of the bottom and top layers, sorted by their index.
     * Only includes children that have an index assigned in the indexMap.
     *
     * @return a sequence of views sorted by their assigned index
     */
    private fun getChildren(): Sequence<View> {
        // Only views registered through addTopLayerElement or addBottomLayerElement appear,
        // ordered by insertion index regardless of layer.
        return (bottomLayer.children + topLayer.children)
            .mapNotNull { child ->
                val key = System.identityHashCode(child).toString()
                indexMap[key]?.let { index -> index to child }
            }
            .sortedBy { it.first }
            .map { it.second }
    }

    private fun addTopLayerElement(element: FlexiBaseComponent<*>) {
        // Views are keyed by identity hash, so a view is tracked as the same entry wherever it is
        // in the layers.
        indexMap[System.identityHashCode(element).toString()] = currentElementIndex++
        topLayer.addView(element)
    }

    private fun addBottomLayerElement(element: FlexiBaseComponent<*>) {
        indexMap[System.identityHashCode(element).toString()] = currentElementIndex++
        bottomLayer.addView(element)
    }

    /**
     * Everything one presentation needs: the components in build order, the waitables that must
     * become ready before display, and the shared GIF player and controller.
     */
    @VisibleForTesting
    data class PresentableFlexiUnit(
        val flexiPresentation: FlexiMainComponent.FlexiPresentation,
        val flexiItems: MutableList<FlexiBaseComponent<*>>,
        val waitableFlow: MutableList<IFlexiWaitable>,
        val gifPlayer: GifPlayer?,
        val flexiController: FlexiController,
    ) {

        /**
         * The timeout is in seconds, so 5 waits 5000 ms. On timeout the result is true only if no
         * video component is still not ready.
         */
        suspend fun awaitFlexi(timeout: Long): Boolean {
            val awaitResult = withTimeoutOrNull(
                timeMillis = (timeout * 1000)
            ) {
                awaitFlexiInternal()
            }
            return awaitResult ?: !hasNotReadyVideoElement()
        }

        /**
         * Waits for each state in turn with no limit of its own, relying on awaitFlexi's timeout.
         * It returns false at the first failure and true when there is nothing to wait for.
         */
        private suspend fun awaitFlexiInternal(): Boolean {
            val waitableFlow = waitableFlow.flatMap { it.waitableStates }
            if (waitableFlow.isEmpty()) {
                return true
            }
            for (component in waitableFlow) {
                val isSuccess = component.waitTillReady(Long.MAX_VALUE)
                if (!isSuccess) {
                    return isSuccess
                }
            }
            return true
        }

        private fun hasNotReadyVideoElement(): Boolean {
            return flexiItems
                .filterIsInstance<FlexiVideoComponent>()
                .any { it.isNotReady() }
        }

        /**
         * Returns null instead of an empty list when no video component reports an error.
         */
        fun getMcErrorContext(): List<AnalyticsContext>? {
            val mcErrorContexts = flexiItems.filterIsInstance<FlexiVideoComponent>()
                .mapNotNull { it.viewModel.errorContext }
            return mcErrorContexts.takeIf { it.isNotEmpty() }
        }

        /**
         * Empties only the bookkeeping lists; the views stay in the layers until clean removes
         * them.
         */
        suspend fun clear() {
            runSuspendIfMainThreadIsHealthy {
                flexiItems.clear()
                waitableFlow.clear()
            }
        }
    }

    /**
     * Single-state waitable that starts Ready; its state is exposed so others can wait on it and
     * clean can release it.
     */
    @VisibleForTesting
    class PresentingLock : IFlexiWaitable {

        @VisibleForTesting
        val presentableState: MutableStateFlow<IFlexiWaitable.FlexiWaitableState> =
            MutableStateFlow(IFlexiWaitable.FlexiWaitableState.Ready)

        override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> =
            mutableListOf(presentableState)
    }

    /**
     * item supplies the position and size used for matching, and children are the components focus
     * can move to, the first being the target.
     */
    private data class FocusableItem(
        val item: FlexiBaseComponent<*>,
        val children: List<FlexiBaseComponent<*>>,
    )

    /**
     * Screen position of a candidate; the two accessors return opposite axes for the same
     * direction.
     */
    private data class Coordinate(
        val x: Float,
        val y: Float
    ) {
        /**
         * Movement-axis value, y for up and down, used to order candidates.
         */
        fun getCoordinateValue(isUpDownFocus: Boolean): Float {
            return if (isUpDownFocus) {
                y
            } else {
                x
            }
        }

        /**
         * Cross-axis value, x for up and down, used as the start of the overlap span.
         */
        fun getIntersectCoordinateValue(isUpDownFocus: Boolean): Float {
            return if (isUpDownFocus) {
                x
            } else {
                y
            }
        }
    }
}
