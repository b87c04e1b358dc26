/*
 * Renders a data-driven list of cell templates inside a RecyclerView. proceed and refresh resolve
 * the model through updateModel and evaluate the item expression with the controller's
 * variableManager. prepareModel then expands each JSON item into one resolved element per template
 * and stores the result in processedModelData. A custom layout manager places fixed-size cells
 * along one axis with computed spacing and its own scroll offset, while the adapter builds a
 * FrameLayout of components per row and binds it in a coroutine. Rows animate in once each, and
 * impression events fire either at the end of proceed or in onReady. proceed must run before
 * refresh, since refresh returns early without rawModel and dereferences flexiController with !!.
 */
package com.valnolio.inthegametv.flexi.components.layout

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiLabelComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiQrCodeComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy

/**
 * The class has only a Context constructor, so the view-constructor lint is suppressed; it is
 * built from code, as buildItem does for LIST elements.
 */
@SuppressLint("ViewConstructor")
internal class FlexiListComponent(context: Context) :
    FlexiBaseComponent<RecyclerView>(context, RecyclerView(context)) {

    /**
     * Rows of resolved elements, one inner list per data item, from the last proceed or refresh;
     * onReady reads it to fire impressions, falling back to an empty list while it is null.
     */
    internal var processedModelData: List<List<FlexiElement>>? = null

    /**
     * Re-resolves the stored raw model with considerContent true, then rebuilds both the layout
     * manager and the adapter; with both index and data given, the value expression is evaluated
     * against that index, otherwise globally.
     */
    override suspend fun refresh(index: Int?, data: JsonObject?) {
        super.refresh(index, data)
        val rawModel = rawModel ?: return
        val updatedModel = updateModel(
            model = rawModel,
            index = index,
            data = data,
            flexiPresentation = flexiPresentation!!,
            considerContent = true
        )
        // The layout manager and adapter touch view state, so they are swapped inside
        // runSuspendIfMainThreadIsHealthy, while the expression evaluation and item resolution
        // between them run outside it.
        runSuspendIfMainThreadIsHealthy {
            childComponent.layoutManager = ContentDistributionLayoutManager(
                when (updatedModel.contentDistribution) {
                    "spaceEvenly" -> ContentDistributionLayoutManager.DistributionMode.SPACE_EVENLY
                    else -> ContentDistributionLayoutManager.DistributionMode.SPACE_BETWEEN
                },
                updatedModel.minCellSpacingPixels.roundToInt(),
                updatedModel.cellSizePixels.roundToInt(),
                updatedModel.isHorizontal,
                updatedModel.limit
            )
        }
        // refresh evaluates the value expression, whereas proceed evaluates items; a missing
        // controller or variableManager gives null, which orEmpty turns into an empty result.
        val json = if (index != null && data != null) {
            flexiController?.variableManager?.execute(
                updatedModel.value.orEmpty(),
                index,
                flexiPresentation!!
            )
        } else {
            flexiController?.variableManager?.execute(updatedModel.value.orEmpty(), flexiPresentation!!)
        }.orEmpty()
        // The evaluated result is written back into value, from which itemsAsJsonArray is read;
        // when that is null an empty JsonArray is used and the list has no rows.
        val model = updatedModel.copy(
            value = json
        )
        val data = prepareModel(
            model.itemsAsJsonArray ?: JsonArray(),
            updatedModel.content.orEmpty(),
            flexiPresentation!!
        )
        runSuspendIfMainThreadIsHealthy {
            processedModelData = data
            // The adapter gets no gifPlayer on refresh and captures this exact data list, so later
            // changes to processedModelData do not reach it.
            childComponent.adapter = FlexiListAdapter(
                data,
                updatedModel.content.orEmpty(),
                flexiPresentation!!,
                null,
                flexiController!!,
                lifecycleScope
            )
        }
    }

    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // The unresolved model is kept so that refresh can resolve it again later against new
        // index and data.
        rawModel = model
        this@FlexiListComponent.flexiController = flexiController

        // Resolved with no index and no item data, so only list-level values are filled in here;
        // per-item values come later from prepareElement.
        val dynamic = updateModel(
            model = model,
            index = null,
            data = null,
            flexiPresentation = flexiPresentation
        )

        super.proceed(dynamic, waitOnReady, gifPlayer, flexiPresentation, flexiController)
        // Adapter changes do not alter the RecyclerView's own size, which is set by the
        // component's model.
        childComponent.setHasFixedSize(true)
        // Any contentDistribution other than "spaceEvenly", null included, selects SPACE_BETWEEN;
        // pixel sizes are rounded to whole pixels, so 12.5 becomes 13.
        childComponent.layoutManager = ContentDistributionLayoutManager(
            when (dynamic.contentDistribution) {
                "spaceEvenly" -> ContentDistributionLayoutManager.DistributionMode.SPACE_EVENLY
                else -> ContentDistributionLayoutManager.DistributionMode.SPACE_BETWEEN
            },
            dynamic.minCellSpacingPixels.roundToInt(),
            dynamic.cellSizePixels.roundToInt(),
            dynamic.isHorizontal,
            dynamic.limit
        )
        // The items expression is evaluated, stored in value through copy, and read back as an
        // array by itemsAsJsonArray.
        val json = flexiController!!.variableManager.execute(
            dynamic.items.orEmpty(),
            flexiPresentation!!
        )
        val data = prepareModel(
            dynamic.copy(value = json).itemsAsJsonArray ?: JsonArray(),
            dynamic.content.orEmpty(),
            flexiPresentation
        )
        processedModelData = data
        childComponent.adapter =
            FlexiListAdapter(
                data,
                dynamic.content.orEmpty(),
                flexiPresentation,
                gifPlayer,
                flexiController,
                lifecycleScope
            )
        // The key is this instance's identity hash plus "_list"; addAnimShownPos reports
        // onAnimationOver with the same key when the first row animates in. An empty list never
        // reports a start.
        if (data.isNotEmpty()) {
            flexiController.onAnimationStarted(System.identityHashCode(this).toString() + "_list")
        }
        // coroutineScope suspends until the launched scroll finishes; the scroll back to position
        // 0 is skipped when the presentation waits on ready.
        coroutineScope {
            if (data.isNotEmpty() && !flexiPresentation.waitOnReady()) {
                launch { childComponent.scrollToPosition(0) }
            }
        }

        // When waiting on ready, impressions are deferred to onReady, which fires them from
        // processedModelData instead.
        if (!waitOnReady)
            fireAnalyticsDeeply(data)
    }

    /**
     * Fires the deferred impressions on the library's main dispatcher, and only when waitOnReady()
     * is true, the case proceed skipped.
     */
    override fun onReady() {
        super.onReady()
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            if (waitOnReady())
                fireAnalyticsDeeply(processedModelData ?: emptyList())
        }
    }

    /**
     * Animates every attached row's components and the list itself out concurrently; awaitAll
     * suspends until all of them finish.
     */
    override suspend fun animateElementOut() {
        coroutineScope {
            (childComponent.mapEachVisibleViewHolder {
                async {
                    // Holders that are not ComplexViewHolder yield a null result inside their
                    // async instead of failing.
                    val flexiAdapter = (it as? FlexiListAdapter.ComplexViewHolder)
                    flexiAdapter?.animateOut()
                }
            } + listOf(async {
                super@FlexiListComponent.animateElementOut()
            })).awaitAll()
        }
    }

    /**
     * Turns the item array into rows: 3 JSON items and 2 cell templates give 3 lists of 2 elements
     * each. Any exception during resolution yields an empty list, so nothing is shown; the stack
     * trace is printed only when logs are enabled.
     */
    private suspend fun prepareModel(
        data: JsonArray,
        cellContent: List<FlexiElement>,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ): List<List<FlexiElement>> {
        return try {
            // Produces one list per data item, each holding one resolved element per cell
            // template, in template order. ComplexViewHolder.bind pairs components with these
            // elements, skipping templates that yield no component.
            data.mapIndexed { index, jsonElement ->
                cellContent.map {
                    // Each template is resolved against the item's position and JSON object;
                    // Gson's asJsonObject throws for a non-object item, and prepareModel's catch
                    // then empties the whole list.
                    prepareElement(it, index, jsonElement, flexiPresentation)
                }
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
            emptyList()
        }
    }

    private suspend fun prepareElement(
        model: FlexiElement,
        index: Int,
        element: JsonElement,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ): FlexiElement {
        // considerContent true resolves the template together with its nested content for this
        // item.
        val dynamic: FlexiElement = updateModel(
            model = model,
            flexiPresentation = flexiPresentation,
            index = index,
            data = element.asJsonObject,
            considerContent = true
        )
        return markListItem(dynamic, index, element)
    }

    /**
     * Recursively stamps the row index and item JSON on the element and every nested content
     * element, so descendants know which row they belong to.
     */
    private fun markListItem(
        model: FlexiElement,
        index: Int,
        element: JsonElement
    ): FlexiElement =
        model.copy(
            content = model.content?.map { markListItem(it, index, element) },
            listItemData = FlexiElement.ListItemData(
                index = index,
                data = element.asJsonObject
            )
        )

    /**
     * Fires one impression per top-level resolved element, row by row in order; nested content is
     * not walked here.
     */
    private fun fireAnalyticsDeeply(items: List<List<FlexiElement>>) {
        items.flatten().forEach {
            fireImpressionEvent(it)
        }
    }

    /**
     * Collects focusable components only from rows currently attached as views, in child order;
     * recycled or off-layout rows are not included.
     */
    internal fun getAllFlexiBaseComponents(): List<FlexiBaseComponent<*>> {
        val list = mutableListOf<FlexiBaseComponent<*>>()

        fun collectViews(viewGroup: android.view.ViewGroup) {
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is FlexiBaseComponent<*>) {
                    // Components with a null or empty rect are skipped along with everything
                    // nested in them.
                    if (child.model?.rect?.isEmpty()?.not() == true) {
                        if (child.visibility == android.view.View.VISIBLE && child.isFocusableChild) {
                            list.add(child as FlexiBaseComponent<*>)
                        }
                        // Nested lists and containers add their own components after the parent
                        // itself, depth first.
                        if (child is FlexiListComponent)
                            list.addAll(child.getAllFlexiBaseComponents())
                        if (child is FlexiContainerComponent)
                            list.addAll(child.getAllFlexiBaseComponents())
                    }
                } else if (child is android.view.ViewGroup) {
                    collectViews(child)
                }
            }
        }

        collectViews(childComponent)
        return list
    }

    /**
     * Applies the block to the holder of each attached child in order; null results are dropped,
     * so the output can be shorter than childCount.
     */
    private suspend fun <T> RecyclerView.mapEachVisibleViewHolder(block: suspend (RecyclerView.ViewHolder) -> T?): List<T> {
        val result = mutableListOf<T>()
        for (i in 0 until childCount) {
            val viewHolder = getChildAt(i)?.let { view -> getChildViewHolder(view) }
            val mappedValue = viewHolder?.let { block(it) }
            mappedValue?.let { result.add(it) }
        }
        return result
    }

    /**
     * Lays out up to limit cells, each exactly cellSize long on the main axis and measured size on
     * the cross axis, and tracks scrolling itself through scrollOffset.
     */
    class ContentDistributionLayoutManager(
        private val contentDistribution: DistributionMode,
        private val minCellSpacing: Int,
        private val cellSize: Int,
        private val isHorizontal: Boolean,
        private val limit: Int = Int.MAX_VALUE
    ) : RecyclerView.LayoutManager() {

        // The current scroll offset in pixels
        var scrollOffset = 0

        enum class DistributionMode {
            SPACE_BETWEEN,
            SPACE_EVENLY
        }

        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        override fun canScrollHorizontally() = isHorizontal
        override fun canScrollVertically() = !isHorizontal

        /**
         * Counts attached children overlapping the padded viewport. With a viewport from 0 to
         * 1000, a child spanning 900 to 1100 counts when partials are included but not when only
         * fully visible children count.
         */
        fun visibleItemCount(includePartials: Boolean = true): Int = run {
            if (childCount == 0) return@run 0
            // Compute the visible viewport using padding.
            val startPadding = if (isHorizontal) paddingLeft else paddingTop
            val endPadding = if (isHorizontal) width - paddingRight else height - paddingBottom
            var count = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: continue
                val childStart = if (isHorizontal) getDecoratedLeft(child) else getDecoratedTop(child)
                val childEnd = if (isHorizontal) getDecoratedRight(child) else getDecoratedBottom(child)

                val isPartiallyVisible = childEnd > startPadding && childStart < endPadding
                val isFullyVisible = childStart >= startPadding && childEnd <= endPadding

                if ((includePartials && isPartiallyVisible) || (!includePartials && isFullyVisible)) {
                    count++
                }
            }
            return@run count
        }

        /**
         * Every item up to limit is laid out on each pass, not only the visible ones. SPACE_EVENLY
         * with width 1000, cellSize 200, 3 items and minCellSpacing 20 gives content 640 < 1000,
         * leftover 400, spacing 100 and cells starting at 100, 400 and 700. Otherwise cells start
         * at 0, spaced by minCellSpacing.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            // Detach and scrap all attached views
            detachAndScrapAttachedViews(recycler)

            // Nothing is laid out when the adapter is empty, after all views were scrapped above.
            if (itemCount == 0) return

            val totalSize = if (isHorizontal) width else height
            // This local shadows the property, so everything below uses the capped count.
            val itemCount = minOf(itemCount, limit) // Use the limit

            val contentSize = (cellSize * itemCount) + (minCellSpacing * (itemCount - 1))
            var spacing = minCellSpacing
            val startOffset = when {
                contentDistribution == DistributionMode.SPACE_EVENLY && contentSize < totalSize -> {
                    val remainingSpace = totalSize - (cellSize * itemCount)
                    spacing = remainingSpace / (itemCount + 1)
                    spacing
                }
                else -> 0
            }

            // Adjust initial position by scroll offset
            var position = startOffset - scrollOffset

            // Layout items up to the limit
            for (i in 0 until itemCount) {
                // Views are fetched by position from 0, and the scroll offset shifts only the
                // start coordinate, never which views are created.
                val view = recycler.getViewForPosition(i)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val width = getDecoratedMeasuredWidth(view)
                val height = getDecoratedMeasuredHeight(view)

                if (isHorizontal) {
                    // The cell occupies cellSize along the main axis whatever its measured width;
                    // its cross axis starts at 0 and uses the measured height.
                    layoutDecorated(view,
                        position,
                        0,
                        position + cellSize,
                        height)
                    position += cellSize + spacing
                } else {
                    layoutDecorated(view,
                        0,
                        position,
                        width,
                        position + cellSize)
                    position += cellSize + spacing
                }
            }
        }

        /**
         * Position 2 with cellSize 200 and minCellSpacing 20 gives an offset of 440. The value is
         * stored as computed; the next scroll call clamps it with coerceIn.
         */
        override fun scrollToPosition(position: Int) {
            val scrollPos = position * (cellSize + minCellSpacing)
            scrollOffset = scrollPos
            requestLayout()
        }

        /**
         * With a range of 1500 and width 1000, maxScroll is 500; from offset 450, dx 100 clamps to
         * 500, so 50 is consumed and children shift by -50. A range no larger than the width
         * consumes nothing.
         */
        override fun scrollHorizontallyBy(
            dx: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ): Int {
            if (!isHorizontal) return 0

            val scrollRange = computeHorizontalScrollRange()
            val maxScroll = maxOf(0, scrollRange - width)

            if (scrollRange <= width) return 0

            val newOffset = (scrollOffset + dx).coerceIn(0, maxScroll)
            val consumed = newOffset - scrollOffset
            scrollOffset = newOffset
            offsetChildrenHorizontal(-consumed)
            return consumed
        }

        /**
         * The vertical counterpart of scrollHorizontallyBy; it uses height and vertical offsets
         * and does nothing in horizontal mode.
         */
        override fun scrollVerticallyBy(
            dy: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ): Int {
            if (isHorizontal) return 0

            val scrollRange = computeVerticalScrollRange()
            val maxScroll = maxOf(0, scrollRange - height)
            if (scrollRange <= height) return 0

            val newOffset = (scrollOffset + dy).coerceIn(0, maxScroll)
            val consumed = newOffset - scrollOffset
            scrollOffset = newOffset
            offsetChildrenVertical(-consumed)
            return consumed
        }

        /**
         * Counts cells and minimum gaps only, up to limit, and never reports less than the
         * viewport width; that floor is what makes the early return on a non-overflowing list
         * work.
         */
        private fun computeHorizontalScrollRange(): Int {
            val itemCount = min(itemCount, limit) // Use the limit
            val contentSize = (cellSize * itemCount) + (minCellSpacing * (itemCount - 1))
            return contentSize.coerceAtLeast(width)
        }

        private fun computeVerticalScrollRange(): Int {
            val itemCount = min(itemCount, limit) // Use the limit
            val contentSize = (cellSize * itemCount) + (minCellSpacing * (itemCount - 1))
            return contentSize.coerceAtLeast(height)
        }
    }

    /**
     * Holds one row per data entry. Its animation bookkeeping lives as long as this adapter
     * instance, so the new adapter set by refresh starts with no positions recorded.
     */
    inner class FlexiListAdapter(
        private val data: List<List<FlexiElement>>,
        private val cellContent: List<FlexiElement>,
        private val flexiPresentation: FlexiMainComponent.FlexiPresentation,
        private val gifPlayer: GifPlayer?,
        private val flexiController: FlexiController,
        private val lifecycleCoroutineScope: LifecycleCoroutineScope,
    ) : RecyclerView.Adapter<FlexiListAdapter.ComplexViewHolder>() {

        /**
         * Positions whose components have already run their entrance animation; a bind at one of
         * these positions skips it.
         */
        private val animShownPos = mutableSetOf<Int>()

        /**
         * Only the first recorded position reports onAnimationOver, with the same key proceed used
         * for onAnimationStarted; later calls just record, and the set ignores duplicates.
         */
        fun addAnimShownPos(position: Int) {
            if (animShownPos.isEmpty()) {
                flexiController.onAnimationOver(System.identityHashCode(this@FlexiListComponent).toString() + "_list")
            }
            animShownPos.add(position)
        }

        /**
         * Each holder gets fresh components for every template that builds one, stacked in a
         * FrameLayout in template order; viewType is ignored because every row shares the same
         * templates.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplexViewHolder {
            val cellComponents = cellContent.mapNotNull { buildItem(parent.context, it) }
            val layout = FrameLayout(parent.context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            }
            cellComponents.forEach {
                layout.addView(it as? View)
            }
            return ComplexViewHolder(layout, cellComponents)
        }

        /**
         * Maps the element type to a new component, or to null for VIDEO_AD_BREAK, NONE and
         * MAIN_VIDEO; a built component gets the element id as its tag, GONE when hidden, and
         * zIndex as translationZ.
         */
        private fun buildItem(
            context: Context,
            flexiElement: FlexiElement
        ): FlexiBaseComponent<*>? {
            return when (flexiElement.type) {
                FlexiElementType.LABEL -> FlexiLabelComponent(context)
                FlexiElementType.BUTTON -> FlexiButtonComponent(context)
                FlexiElementType.IMAGE -> FlexiImageComponent(context)
                FlexiElementType.QRCODE -> FlexiQrCodeComponent(context)
                FlexiElementType.VIDEO -> FlexiVideoComponent(context)
                FlexiElementType.VIDEO_AD_BREAK, FlexiElementType.NONE, FlexiElementType.MAIN_VIDEO -> null

                FlexiElementType.CONTAINER -> FlexiContainerComponent(context)
                FlexiElementType.LIST -> {
                    FlexiListComponent(context)
                }
            }?.also {
                (it as View).tag = flexiElement.id
                it.visibility = if (flexiElement.isHidden) View.GONE else View.VISIBLE
                it.translationZ = flexiElement.zIndex?.toFloat()!!
            }
        }

        /**
         * Must return false for exactly the types buildItem maps to null, so that bind's filtered
         * elements line up index for index with the holder's components.
         */
        private fun buildsComponent(flexiElement: FlexiElement): Boolean =
            when (flexiElement.type) {
                FlexiElementType.VIDEO_AD_BREAK, FlexiElementType.NONE, FlexiElementType.MAIN_VIDEO -> false
                else -> true
            }

        override fun onBindViewHolder(holder: ComplexViewHolder, position: Int) {
            // A recycled holder may still be binding an earlier row; that job is cancelled so its
            // result cannot overwrite the new row's.
            holder.bindJob?.cancel()
            holder.bindJob = lifecycleCoroutineScope.launch {
                holder.bind(data[position])
            }
        }

        override fun getItemCount() = data.size

        inner class ComplexViewHolder(
            itemView: View,
            private val content: List<FlexiBaseComponent<*>>
        ) :
            RecyclerView.ViewHolder(itemView) {
            var bindJob: Job? = null

            /**
             * Proceeds each component with its matching element, then runs the entrance animation
             * once per position.
             */
            suspend fun bind(elements: List<FlexiElement>) {
                // Component i is bound to the i-th element, of the item at this position, whose
                // template yields a component.
                val shownElements = elements.filterIndexed { i, _ -> buildsComponent(cellContent[i]) }
                // Read once before the loop, so every component of a row that is not yet recorded
                // animates, even after the first one records the position.
                val alreadyShown = animShownPos.contains(bindingAdapterPosition)
                content.indices.forEach { index ->
                    val component = content[index]
                    val element = shownElements[index]
                    component.proceed(
                        model = element,
                        waitOnReady = flexiPresentation.waitOnReady(),
                        gifPlayer = gifPlayer,
                        flexiPresentation = flexiPresentation,
                        flexiController = flexiController
                    )

                    // Animates only on a position's first bind, only while the list is unscrolled,
                    // and only for positions below the count of attached children overlapping the
                    // viewport; with 4 such children, positions 0 to 3 animate.
                    if (!alreadyShown
                        && (childComponent.layoutManager as? ContentDistributionLayoutManager)?.scrollOffset == 0
                        && bindingAdapterPosition < ((childComponent.layoutManager as? ContentDistributionLayoutManager)?.visibleItemCount() ?: 0)
                    ) {
                        // Hidden components stay hidden; animateElementIn(true) would show them.
                        if (!element.isHidden) component.animateElementIn(true)
                        addAnimShownPos(bindingAdapterPosition)
                    }
                }
            }

            /**
             * Animates the row's components out one after another, each finishing before the next
             * begins.
             */
            suspend fun animateOut() {
                content.forEach {
                    it.animateElementOut()
                }
            }
        }
    }
}
