/*
 * Wraps a child view in a Material card that draws a flexi element's border, background colour,
 * background image and font, and reports through state flows when its images are ready.
 * updateModel resolves the raw model's templates on a single-thread dispatcher. proceed then
 * stores the resolved model, presentation, player and controller, sizes the view and applies
 * either a fixed design or one that follows focus, press or selection. The card is its own
 * LifecycleOwner: attaching moves it to RESUMED and detaching moves it to DESTROYED, which scopes
 * every coroutine it launches. Entry and exit animations run on the card and its direct container
 * or button children at once, and impression events are sent after attach or after the entry
 * animation.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.FlexiRenderer
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiContainerComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiListComponent
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiBorder
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.DesignUtils
import com.valnolio.inthegametv.flexi.utils.FlexiRectUtils
import com.valnolio.inthegametv.utils.AnimationUtils
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.dpToPixel
import com.valnolio.inthegametv.utils.parseHexColorSafely
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import com.valnolio.inthegametv.utils.setupPressedListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Abstract base for every flexi component view. isFocusable makes the child focusable and
 * clickable and picks the waitable states and the focus-driven design. setupRect controls whether
 * proceed sizes the view from the model rect. isColumnContainer skips all design work in proceed.
 * onPressedDelegate runs each time the child is pressed down. adjustPadding is passed on to
 * setupBorder.
 */
abstract class FlexiBaseComponent<T : View>(
    context: Context,
    val childComponent: T,
    isFocusable: Boolean = false,
    private val adjustPadding: Boolean = true,
    private val setupRect: Boolean = true,
    private val isColumnContainer: Boolean = false,
    internal var onPressedDelegate: () -> Unit = {},
) : MaterialCardView(context), IFlexiComponent<FlexiElement>, LifecycleOwner, IFlexiWaitable {
    // Lazy registry behind lifecycle and lifecycleScope; it is set to INITIALIZED in init, RESUMED
    // in onAttachedToWindow and DESTROYED in onDetachedFromWindow.
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    // Resolved element assigned in proceed; the design, animation and impression code all read it.
    var model: FlexiElement? = null
    internal var isRefreshable: Boolean = false
    // Unresolved element stored by updateModel; update(path) searches its value text for data
    // paths.
    var rawModel: FlexiElement? = null
    var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
        protected set
    internal var isAnalyticsSent = false
    var gifPlayer: GifPlayer? = null
        protected set
    var flexiController: FlexiController? = null
        protected set

    // Returns true only when a presentation is set, its own waitOnReady is true and the model has
    // preloadRequired set to true. A false result lets onAttachedToWindow send the impression at
    // once.
    open suspend fun waitOnReady(): Boolean {
        flexiPresentation?.let {
            return it.waitOnReady() && model?.preloadRequired == true
        }
        return false
    }

    // Reset by proceed to the opposite of waitOnReady.
    private var isReady = false
    // Marks the component ready only while it is visible; a second call while it is already ready
    // returns early.
    override fun onReady() {
        if (isVisible) {
            if (isReady) {
                return
            }
            isReady = true
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    // Returns false for an empty rect or a hidden view. A focusable child takes focus directly. A
    // list or container passes the request down to its child components, and any stops at the
    // first one that accepts, so the earliest child in order wins. Any other type returns false.
    override suspend fun requestFlexiFocus(): Boolean {
        if (model?.rect?.isEmpty() == true) {
            return false
        }
        if (!isVisible) {
            return false
        }
        return when {
            isFocusableChild && isVisible -> childComponent.requestFocus()

            this is FlexiListComponent -> {
                // wait until the list data has been processed
                while (true) {
                    // Copying into a local lets the null and empty checks smart-cast the list's
                    // property.
                    val processedModelData = this.processedModelData
                    if (processedModelData == null) {
                        // Polls every 50 ms until the list has set its processed data; an empty
                        // result means there is nothing to focus.
                        delay(50)
                        continue
                    }
                    if (processedModelData.isEmpty()) {
                        return false
                    }
                    break
                }
                // wait until the list has laid out its rows
                var listChildren = this.childComponent.children.toList()
                // The data can be ready before the RecyclerView has created row views, so this
                // also polls every 50 ms until rows exist.
                while (listChildren.isEmpty()) {
                    delay(50)
                    listChildren = this.childComponent.children.toList()
                }
                // Each row is expected to be a ViewGroup, and only its direct flexi component
                // children are offered focus.
                listChildren.mapNotNull { (it as? ViewGroup)?.children?.toList() }
                    .flatten().filterIsInstance<FlexiBaseComponent<*>>()
                    .any { it.requestFlexiFocus() }
            }

            // Container children are direct children of the container's child view; they are
            // searched recursively through their own requestFlexiFocus.
            this is FlexiContainerComponent ->
                this.childComponent.children.mapNotNull { it as? FlexiBaseComponent<*> }
                    .any { it.requestFlexiFocus() }

            else -> false
        }
    }

    // Outside listener that the child's focus listener in setFocusableDesign calls before it
    // applies the focus design.
    internal var childFocusChangeListener: View.OnFocusChangeListener? = null
    // Button descendants collect the focus flow of their outermost button ancestor and re-read
    // that button's focus and selection on each emission.
    internal var focusChanged: MutableStateFlow<Boolean> = MutableStateFlow(false)
    // Readiness of the unfocused background image. setBackground and prefetchBackground move it to
    // Ready or an error state, and a missing image counts as Ready.
    internal val backgroundImageState =
        MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(
            IFlexiWaitable.FlexiWaitableState.NotReady("${this}_BackgroundImage_${model?.designsNotNull?.unfocused?.background?.image ?: model?.designsNotNull?.background?.image}"),
        )
    // Readiness of the focused background image. prefetchBackground fills it, and
    // setNonFocusableDesign sets it Ready when no focus design is involved.
    internal val backgroundImageFocusedState by lazy {
        MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(
            IFlexiWaitable.FlexiWaitableState.NotReady("${this}_BackgroundImageFocused_${model?.designsNotNull?.focused?.background?.image}"),
        )
    }

    // Readiness of the child's content; it is listed as a waitable only for focusable components.
    val childContentState: MutableStateFlow<IFlexiWaitable.FlexiWaitableState> by lazy {
        MutableStateFlow(IFlexiWaitable.FlexiWaitableState.NotReady("${this}_ItemValue_${model?.value}"))
    }

    // Evaluated once, on first access. Focusable components wait on the focused background and the
    // child content, while other components wait only on the unfocused background.
    override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> by lazy {
        buildList {
            if (isFocusable) {
                add(backgroundImageFocusedState)
                add(childContentState)
            } else {
                add(backgroundImageState)
            }
        }
    }

    // Layer stack added in init: the colour layer first, then the image layer, then the child, so
    // the child draws on top.
    val viewGroup = FrameLayout(context)
    private val backgroundView = FrameLayout(context)
    private val backgroundImageView = ImageView(context)
    internal val isFocusableChild: Boolean = isFocusable

    // Only BUTTON elements return frames, and they fall back to DEFAULT metadata when the model
    // has none. A non-null value changes how useMC decides and takes priority as the player's
    // metadata.
    internal val buttonFrames: FlexiVideoMetadata?
        get() {
            return if (model?.type == FlexiElementType.BUTTON) {
                model?.frames ?: FlexiVideoMetadata.DEFAULT
            } else null
        }

    // Removes the card's own background, elevation and state animator so only the design layers
    // show, and turns off corner overlap padding so content fills the rounded card.
    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        background = null
        elevation = 0f
        cardElevation = 0f
        preventCornerOverlap = false
        viewGroup.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        backgroundView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewGroup.addView(backgroundView)

        backgroundImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewGroup.addView(backgroundImageView)

        childComponent.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        childComponent.background = null
        viewGroup.addView(childComponent)
        // Focusability and clickability follow the constructor flag, so only focusable components
        // receive key focus and presses.
        childComponent.isFocusable = isFocusable
        childComponent.isClickable = isFocusable

        addView(viewGroup)
        this.elevation = 0f
        this.cardElevation = 0f
        this.stateListAnimator = null
    }

    // Stores the raw model, then resolves it on the single-thread dispatcher and returns the
    // resolved copy. flexiPresentation must not be null, because resolveData asserts it, and a
    // null data object is replaced by an empty JsonObject.
    suspend fun updateModel(
        model: FlexiElement,
        index: Int?,
        data: JsonObject?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation?,
        considerContent: Boolean = false,
    ): FlexiElement = withContext(LibraryModule.singleThreadDispatcher) {
        rawModel = model
        model.resolveData(index, data, flexiPresentation, considerContent)
    }

    // Resolves the model's templates for this component (value, items, rect; content when asked).
    private suspend fun FlexiElement.resolveData(
        index: Int?,
        data: JsonObject?,
        presentation: FlexiMainComponent.FlexiPresentation?,
        considerContent: Boolean,
    ): FlexiElement = UpdateModelBlock(this, considerContent, this@FlexiBaseComponent, index, presentation!!, data ?: JsonObject())()

    // Any string contains the empty string, so without the isNotEmpty check an empty path would
    // refresh every component. Otherwise it refreshes only when the raw value text mentions the
    // path.
    suspend fun update(path: String) {
        if (path.isNotEmpty()) {
            if (rawModel?.value?.contains(path) == true) {
                refresh(null, null)
            }
        }
    }

    // A border, when present, gets a fixed 2 dp stroke, and with adjustPadding the child is inset
    // on all four sides by that same width; with no visible border the padding goes back to 0. The
    // corner radius is worked out from the rect's shorter side. A colour that fails to parse
    // becomes 0 before the border opacity is applied. A null border leaves radius, stroke and
    // clipping unchanged.
    private fun setupBorder(videoRect: FlexiVideoRect, border: FlexiBorder?, adjustPadding: Boolean = false) {
        val defaultStrokeWidth = 2.dpToPixel(context)
        if (adjustPadding) {
            if (border != null && border.hasBorder) {
                childComponent.setPadding(
                    defaultStrokeWidth,
                    defaultStrokeWidth, defaultStrokeWidth, defaultStrokeWidth,
                )
            } else {
                childComponent.setPadding(0, 0, 0, 0)
            }
        }
        border?.let {
            radius = it.getBorderRadius(videoRect.minSideLength)
            setCorners(radius.roundToInt())
            strokeColor = adjustAlpha(border.color.parseHexColorSafely() ?: 0, border.opacityAsFloat)
            strokeWidth = defaultStrokeWidth
        }
    }

    // The outline is built in getOutline from the view's current width and height, so the rounded
    // clip follows later size changes. clipToOutline also clips the background image and the child
    // to the corners.
    private fun setCorners(cornerRadius: Int) {
        val mOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
            }
        }
        outlineProvider = mOutlineProvider
        clipToOutline = true
    }

    // Applies the image layer and then the colour layer. A frame-based image goes to the GIF
    // player, with metadata chosen as button frames, then the passed metadata, then DEFAULT; with
    // no player, nothing is loaded and the state is left unchanged. A still image is loaded into
    // the image view, with failure marked as terminating. An empty or null image clears the view
    // and counts as Ready. The model and its rect must already be set, so this runs only after
    // proceed has stored them.
    private suspend fun setBackground(
        flexiBackground: FlexiBackground,
        flexiBorder: FlexiBorder?,
        rect: FlexiVideoRect,
        gifPlayer: GifPlayer?,
        flexiVideoMetadata: FlexiVideoMetadata?,
        lastModified: String?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
    ) {
        if (!flexiBackground.image.isNullOrEmpty()) {
            if (flexiBackground.useMC(buttonFrames)) {
                gifPlayer?.let {
                    val videoMetaData =
                        buttonFrames ?: flexiVideoMetadata ?: FlexiVideoMetadata.DEFAULT
                    it.preparePlayback(
                        backgroundImageView,
                        backgroundImageState,
                        flexiBackground.image,
                        videoMetaData,
                        lastModified,
                        lifecycleScope,
                        isPreparing = waitOnReady,
                        manifest = model?.manifest,
                        objectFit = model?.objectFit ?: true,
                        flexiVideoRect = model?.rect!!,
                        itgContextInternalResolver = flexiPresentation?.itgContextInternal ?: SetBackgroundDefaultContext,
                        vastErrorLinks = flexiPresentation?.vastErrorLinks ?: emptyList(),
                        androidMemorySpecs = flexiPresentation?.androidMemorySpecs,
                    )
                }
            } else {
                ImageUtils.loadImageDrawable(
                    imageView = backgroundImageView,
                    imageUrl = flexiBackground.image,
                    itgContext = flexiPresentation?.itgContextInternal ?: SetBackgroundFallbackContext,
                    onSuccess = {
                        backgroundImageState.value = IFlexiWaitable.FlexiWaitableState.Ready
                    },
                    onFail = {
                        backgroundImageState.value = IFlexiWaitable.FlexiWaitableState.TerminatingError(flexiBackground.image)
                    },
                )
            }
        } else {
            backgroundImageView.setImageDrawable(null)
            backgroundImageState.value = IFlexiWaitable.FlexiWaitableState.Ready
        }
        // The colour layer gets the same corner radius rounded to whole pixels, for example 12.6
        // becomes 13f; with no border the radius is 0.
        with(DesignUtils) {
            backgroundView.setBackground(
                flexiBackground,
                radius = flexiBorder?.getBorderRadius(rect.minSideLength)?.roundToInt()?.toFloat() ?: 0f,
            )
        }
    }

    // Applies one fixed design: the border first, then the background, then the font. When not
    // called for a focusable parent, the focused image state is marked Ready because no focused
    // image will be shown. A missing background clears the image and counts as Ready.
    internal suspend fun setNonFocusableDesign(
        rect: FlexiVideoRect,
        flexiDesign: BaseFlexiDesign,
        adjustPadding: Boolean,
        gifPlayer: GifPlayer?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
        isFocusableParentDesign: Boolean = false,
    ) {
        if (!isFocusableParentDesign) {
            backgroundImageFocusedState.value = IFlexiWaitable.FlexiWaitableState.Ready
        }
        setupBorder(rect, flexiDesign.border, adjustPadding)
        flexiDesign.background?.let {
            setBackground(
                it,
                flexiDesign.border,
                rect,
                gifPlayer,
                this.buttonFrames ?: it.frames,
                it.lastModified,
                lifecycleScope = lifecycleScope,
                waitOnReady = waitOnReady,
            )
        } ?: kotlin.run {
            backgroundImageView.setImageDrawable(null)
            backgroundImageState.value = IFlexiWaitable.FlexiWaitableState.Ready
        }
        this.setFontProperty(flexiDesign)
    }

    // Preloads a background so it is ready before it is shown and updates the matching state flow.
    // Still images are fetched without a target view, and a failure counts as non-terminating,
    // unlike in setBackground. Frame-based images are handed to the four-argument
    // prefetchBackground on the main dispatcher, and with no player the state stays unchanged. No
    // image counts as Ready.
    private suspend fun prefetchBackground(
        background: FlexiBackground?,
        isFocusedState: Boolean,
        gifPlayer: GifPlayer?,
    ) {
        val stateFlow =
            if (isFocusedState) backgroundImageFocusedState else backgroundImageState
        if (background?.image != null && !background.image.isNullOrEmpty()) {
            if (!background.useMC(buttonFrames)) {
                ImageUtils.loadImage(
                    context,
                    background.image,
                    flexiPresentation?.itgContextInternal ?: PrefetchBackgroundDefaultContext,
                    onSuccess = { stateFlow.value = IFlexiWaitable.FlexiWaitableState.Ready },
                    onFail = { stateFlow.value = IFlexiWaitable.FlexiWaitableState.NonTerminatingError(background.image) },
                )
            } else {
                lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                    gifPlayer?.let { player ->
                        prefetchBackground(player, background, this@FlexiBaseComponent, stateFlow)
                    }
                }
            }
        } else {
            stateFlow.value = IFlexiWaitable.FlexiWaitableState.Ready
        }
    }

    // Applies the font only when the child is a TextView and the design has a font, and passes
    // this component as the lifecycle owner.
    private fun setFontProperty(flexiDesign: BaseFlexiDesign) {
        if (childComponent is TextView) {
            flexiDesign.font?.let {
                with(DesignUtils) {
                    childComponent.setupFontProperties(
                        it,
                        lifecycleOwner = this@FlexiBaseComponent,
                    )
                }
            }
        }
    }

    // Preloads the focused background, then applies the design that matches the current focus
    // state and re-applies it on every change.
    internal suspend fun setFocusableDesign(
        rect: FlexiVideoRect,
        flexiDesign: BaseFlexiDesign,
        adjustPadding: Boolean,
        gifPlayer: GifPlayer?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
        isButtonDescendant: Boolean,
    ) {
        prefetchBackground(flexiDesign.focused?.background, true, gifPlayer)
        // applies the focused or unfocused design depending on the focus/selection state
        val onFocusChangeHandler: (BaseFlexiDesign, Boolean, Boolean) -> Unit = { design, hasFocus, isSelected ->
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                val stateDesign: BaseFlexiDesign =
                    (if (hasFocus || isSelected) design.focused else design.unfocused)?.toBaseFlexiDesign() ?: design
                setNonFocusableDesign(
                    rect,
                    stateDesign,
                    adjustPadding,
                    gifPlayer,
                    lifecycleScope,
                    waitOnReady,
                    isFocusableParentDesign = true,
                )
            }
        }
        // Button descendants mirror their outermost button ancestor, which must exist because of
        // the non-null assertion. Because focusChanged is a StateFlow, collection also calls the
        // handler once at once with the current value.
        if (isButtonDescendant) {
            val parentButton = getParentButton(this)!!
            onFocusChangeHandler(
                flexiDesign,
                parentButton.childComponent.hasFocus(),
                parentButton.childComponent.isSelected,
            )
            parentButton.focusChanged.onEach {
                onFocusChangeHandler(
                    flexiDesign,
                    parentButton.childComponent.hasFocus(),
                    parentButton.childComponent.isSelected,
                )
            }.launchIn(lifecycleScope)
        } else {
            // selected is read here for the initial design; both listeners below read isSelected
            // again when they run.
            val hasFocus = childComponent.hasFocus()
            val selected = childComponent.isSelected
            onFocusChangeHandler(
                flexiDesign,
                hasFocus,
                selected,
            )
            // The pressed state is passed as the focus flag, so a press shows the focused design;
            // the delegate runs only on press-down.
            childComponent.setupPressedListener { _, isPressed ->
                onFocusChangeHandler(flexiDesign, isPressed, childComponent.isSelected)
                if (isPressed) {
                    onPressedDelegate()
                }
            }
            // Calls the outside listener first and then updates the design from the new focus
            // value and the current selection.
            childComponent.setOnFocusChangeListener { view, hasFocus ->
                childFocusChangeListener?.onFocusChange(view, hasFocus)
                onFocusChangeHandler(flexiDesign, hasFocus, childComponent.isSelected)
            }
        }
    }

    // Stores the model, presentation, player and controller before any design work, because
    // setBackground and the impression code read them. The model rect must not be null when
    // setupRect is set or a design is applied. Column containers only store state and may size the
    // view.
    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {
        this.isReady = !waitOnReady
        this.model = model
        this.flexiPresentation = flexiPresentation
        this.gifPlayer = gifPlayer
        this.flexiController = flexiController
        this.isRefreshable = model.isRefreshable
        if (setupRect) {
            with(FlexiRectUtils) { setupFlexiRect(model.rect!!) }
        }
        if (!isColumnContainer) {
            model.isButtonDescendant.let { isButtonDescendant ->
                if (isFocusableChild || isButtonDescendant) {
                    setFocusableDesign(
                        model.rect!!,
                        model.designsNotNull,
                        adjustPadding,
                        gifPlayer,
                        lifecycleScope,
                        waitOnReady,
                        isButtonDescendant,
                    )
                } else {
                    setNonFocusableDesign(
                        model.rect!!,
                        model.designsNotNull,
                        adjustPadding,
                        gifPlayer,
                        lifecycleScope,
                        waitOnReady,
                    )
                    this.setFontProperty(model.designsNotNull)
                }
            }
        }
    }

    // Layout and button component types send nothing. Every other type sends a first impression
    // once and a recurrent impression after that. If no presentation is set, the coroutine returns
    // before the sent flag is set, so a later call still counts as the first impression.
    internal fun fireImpressionEvent(model: FlexiElement) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            when (model.componentType()) {
                FlexiComponentType.LIST, FlexiComponentType.LIST_ITEM,
                FlexiComponentType.CONTAINER, FlexiComponentType.LIST_COLUMN,
                FlexiComponentType.BUTTON, FlexiComponentType.BUTTON_SECTION,
                FlexiComponentType.BUTTON_DESCENDANT, FlexiComponentType.LIST_ITEM_DESCENDANT,
                FlexiComponentType.CONTAINER_DESCENDANT, -> {}

                else -> {
                    processFlexiEvent(
                        presentation = flexiPresentation ?: return@launch,
                        eventAdTypeInput = FlexiEventAdType(adType = FlexiAdType.FLEXI_V1, adId = ""),
                        element = model,
                        childElement = null,
                        lifecycleScope = this,
                        videoType = null,
                        genericEvent = if (!isAnalyticsSent) IGenericEvents.Flexi.ImpressionEvent else IGenericEvents.Flexi.RecurrentImpressionEvent,
                        methodFrom = "fireImpressionEvent",
                    )
                }
            }
            isAnalyticsSent = true
        }
    }

    // Resumes the lifecycle so lifecycleScope can run, then sends the impression unless the
    // component waits on preload. Waiting components send it when the entry animation finishes.
    override fun onAttachedToWindow() { // Called when entering the screen
        super.onAttachedToWindow()
        onAppear()
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            if (!waitOnReady()) {
                model?.let { fireImpressionEvent(it) }
            }
        }
    }

    // Moving the lifecycle to DESTROYED cancels lifecycleScope, which stops focus collectors,
    // loads and impression coroutines started while attached.
    override fun onDetachedFromWindow() { // Called when leaving the screen
        onDisappear()
        super.onDetachedFromWindow()
    }

    private fun onAppear() {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    // Walks a fixed number of levels up from the direct parent, which must be a FrameLayout or the
    // cast throws. It returns the container or button ancestor, or the view two levels above a
    // list's RecyclerView; anything else returns null, and the animation then uses the screen
    // size.
    private fun getParentView(): ViewGroup? {
        val parent = this.parent as FrameLayout
        val parentChild = parent.parent.parent
        return when (parentChild) {
            is FlexiContainerComponent, is FlexiButtonComponent -> parent.parent.parent
                as? ViewGroup

            is FlexiListComponent -> (parent.parent as RecyclerView).parent.parent as? ViewGroup
            else -> null
        }
    }

    // Hook called after the exit animation has hidden this component.
    open fun onHidden() {}

    // Runs this component's entry animation together with those of its direct container or button
    // children, skipping children rotated on the X or Y axis, and returns once all have finished.
    // The children's own children are not included.
    internal suspend fun animateElementInInternal() {
        coroutineScope {
            val containerAnim = (this@FlexiBaseComponent as? FlexiContainerComponent)?.childComponent?.children
                ?.mapNotNull { it as? FlexiBaseComponent<*> }
                ?.filter { it.rotationY == 0f && it.rotationX == 0f }
                ?.map { childFlexiElement ->
                    async {
                        childFlexiElement.animateElementInInternalAsync()
                    }
                } ?: emptySequence()
            val buttonAnim = (this@FlexiBaseComponent as? FlexiButtonComponent)?.viewGroup?.children
                ?.mapNotNull { it as? FlexiBaseComponent<*> }
                ?.filter { it.rotationY == 0f && it.rotationX == 0f }
                ?.map { childFlexiElement ->
                    async {
                        childFlexiElement.animateElementInInternalAsync()
                    }
                } ?: emptySequence()
            val animations = listOf(
                async {
                    this@FlexiBaseComponent.animateElementInInternalAsync()
                },
            ) + containerAnim + buttonAnim
            animations.awaitAll()
        }
    }

    // Walks up the parent chain and returns true once a FlexiButtonComponent ancestor is found. It
    // returns false at the FlexiRenderer, at a parent that is not a ViewGroup, or when there is no
    // parent.
    private fun isButtonDescendant(view: ViewGroup): Boolean {
        val parent = view.parent ?: return false
        return when (parent) {
            // renderer
            is FlexiRenderer -> false
            is ViewGroup -> when (parent) {
                is FlexiButtonComponent -> {
                    // a button ancestor makes this a button descendant
                    if (isButtonDescendant(parent)) {
                        isButtonDescendant(parent)
                    } else {
                        true
                    }
                }

                else -> {
                    isButtonDescendant(parent)
                }
            }

            else -> false
        }
    }

    // Returns the outermost button ancestor below the renderer: a button that itself has a button
    // ancestor is skipped and the search continues upward. It returns null when the renderer or
    // the top of the hierarchy is reached.
    private fun getParentButton(view: ViewGroup): FlexiButtonComponent? {
        val parent = view.parent ?: return null
        return when (parent) {
            // renderer
            is FlexiRenderer -> null
            // skip button descendants which have a button ancestor
            is ViewGroup -> when (parent) {
                is FlexiButtonComponent -> if (isButtonDescendant(parent)) {
                    getParentButton(parent)
                } else {
                    parent
                }

                else -> {
                    getParentButton(parent)
                }
            }

            else -> null
        }
    }

    // Suspends until the entry animation calls onFinished. The controller is told when the
    // animation starts and when it is over, keyed by the same identity-hash string, so the two
    // calls match. The delay is converted from seconds to milliseconds, so 0.35 becomes 350. The
    // parent's layout size is used, falling back to the screen size or 0. When finished, it sends
    // the impression event.
    internal suspend fun FlexiBaseComponent<*>.animateElementInInternalAsync() {
        suspendCoroutine { continuationResult: Continuation<Unit> ->
            flexiController?.onAnimationStarted(System.identityHashCode(this@animateElementInInternalAsync).toString())
            val animations = this@animateElementInInternalAsync.model?.animations ?: FlexiItemAnimations.DEFAULT
            val options = with(AnimationOptions) { animations.toAnimationOptions() }
            val animateAllAtOnce = animations.animationInFade == true
            val animationDelay = ((animations.animationInDelay?.times(1000))?.roundToLong()) ?: 0L
            val parentView = this@animateElementInInternalAsync.getParentView()
            val parentParams = parentView?.layoutParams
            val parentWidth = if (parentView != null && parentParams != null) parentParams.width.toLong()
            else this@animateElementInInternalAsync.flexiPresentation?.screenWidth?.toLong() ?: 0L
            val parentHeight = if (parentView != null && parentParams != null) parentParams.height.toLong()
            else this@animateElementInInternalAsync.flexiPresentation?.screenHeight?.toLong() ?: 0L
            with(AnimationUtils) { this@animateElementInInternalAsync.processAnimationInOptions(
                options,
                animateFade = animateAllAtOnce,
                animationDelay = animationDelay,
                screenWidth = parentWidth,
                screenHeight = parentHeight,
                onFinished = {
                    flexiController?.onAnimationOver(System.identityHashCode(this@animateElementInInternalAsync).toString())
                    this@animateElementInInternalAsync.lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                        model?.let { fireImpressionEvent(it) }
                    }
                    continuationResult.resume(Unit)
                },
            ) }
        }
    }

    // Does nothing when the view is already visible unless forceShowing is set. With
    // switchIntoUiThread, the visibility change and animation run through
    // runSuspendIfMainThreadIsHealthy from an IO context.
    open suspend fun animateElementIn(
        forceShowing: Boolean = false,
        switchIntoUiThread: Boolean = true,
    ) {
        if (switchIntoUiThread == true) {
            withContext(Dispatchers.IO) {
                runSuspendIfMainThreadIsHealthy {
                    if (!isVisible || forceShowing == true) {
                        visibility = View.VISIBLE
                        animateElementInInternal()
                    }
                }
            }
        } else {
            if (!isVisible || forceShowing == true) {
                visibility = View.VISIBLE
                animateElementInInternal()
            }
        }
    }

    // Only visible components animate out. The component and its unrotated direct container or
    // button children run in parallel, and this returns when all have finished.
    open suspend fun animateElementOut() {
        if (isVisible) {
            coroutineScope {
                val animsList = buildList {
                    (this@FlexiBaseComponent as? FlexiContainerComponent)?.childComponent?.children
                        ?.mapNotNull { it as? FlexiBaseComponent<*> }
                        ?.filter { it.rotationY == 0f && it.rotationX == 0f }
                        ?.forEach { childFlexiElement ->
                            async {
                                childFlexiElement.animateElementOutInternal()
                            }.also { add(it) }
                        }
                    (this@FlexiBaseComponent as? FlexiButtonComponent)?.viewGroup?.children
                        ?.mapNotNull { it as? FlexiBaseComponent<*> }
                        ?.filter { it.rotationY == 0f && it.rotationX == 0f }
                        ?.forEach { childFlexiElement ->
                            async {
                                childFlexiElement.animateElementOutInternal()
                            }.also { add(it) }
                        }
                    async {
                        this@FlexiBaseComponent.animateElementOutInternal()
                    }.also { add(it) }
                }
                animsList.awaitAll()
            }
        }
    }

    // Suspends until the exit animation finishes. The delay is converted from seconds, so 1.2
    // becomes 1200 ms. onFinished hides the animated component with GONE, calls its onHidden and
    // then resumes the caller.
    internal suspend fun FlexiBaseComponent<*>.animateElementOutInternal() {
        suspendCoroutine<Unit> {
            val animations = this@animateElementOutInternal.model?.animations ?: FlexiItemAnimations.DEFAULT
            val options = with(AnimationOptions) { animations.toAnimationOptions() }
            val animateAllAtOnce = animations.animationOutFade == true
            val animationDelay = animations.animationOutDelay?.let {
                (it * 1000).roundToLong()
            } ?: 0L
            val parentView = this@animateElementOutInternal.getParentView()
            val parentParams = parentView?.layoutParams
            val parentWidth = if (parentView != null && parentParams != null) {
                parentParams.width.toLong()
            } else {
                this@animateElementOutInternal.flexiPresentation?.screenWidth?.toLong() ?: 0L
            }
            val parentHeight = if (parentView != null && parentParams != null) {
                parentParams.height.toLong()
            } else {
                this@animateElementOutInternal.flexiPresentation?.screenHeight?.toLong() ?: 0L
            }
            with(AnimationUtils) { this@animateElementOutInternal.processAnimationOutOptions(
                options,
                animateFade = animateAllAtOnce,
                animationDelay = animationDelay,
                screenWidth = parentWidth,
                screenHeight = parentHeight,
                onFinished = {
                    visibility = GONE
                    onHidden()
                    it.resume(Unit)
                },
            ) }
        }
    }
}
