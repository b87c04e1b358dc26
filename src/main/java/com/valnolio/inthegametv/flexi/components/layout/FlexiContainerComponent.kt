/*
 * Builds a frame layout of child Flexi components from an element's content list, one view per
 * element type, and keeps its ready state locked until the children it must preload report ready.
 * proceed stores the raw model and resolves it with updateModel. It then builds each child through
 * buildItem and waits on the waitable states of the returned children before unlocking
 * childContentState. refresh resolves the stored raw model again with new index and data on the
 * main thread once the main thread is reported healthy. getAllFlexiBaseComponents gathers the
 * visible, focusable components that refresh uses to move focus into the container, and proceed
 * must run before refresh because refresh relies on the fields proceed sets.
 */
package com.valnolio.inthegametv.flexi.components.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiLabelComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiQrCodeComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.waitTillReady

class FlexiContainerComponent(context: Context) : FlexiBaseComponent<FrameLayout>(context, FrameLayout(context)) {
    /**
     * Creates the child component matching the element type, configures and attaches it, and
     * returns it only when the caller must wait for it. NONE, MAIN_VIDEO and VIDEO_AD_BREAK
     * produce no view, so nothing is added and null is returned.
     */
    private suspend fun buildItem(
        flexiElement: FlexiElement,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        gifPlayer: GifPlayer?,
        flexiController: FlexiController,
    ): IFlexiWaitable? {
        val component =
            when (flexiElement.type) {
                FlexiElementType.NONE -> null
                FlexiElementType.LABEL -> FlexiLabelComponent(context)
                FlexiElementType.IMAGE -> FlexiImageComponent(context)
                FlexiElementType.CONTAINER -> FlexiContainerComponent(context)
                FlexiElementType.LIST -> FlexiListComponent(context)
                FlexiElementType.VIDEO -> FlexiVideoComponent(context)
                FlexiElementType.MAIN_VIDEO -> null

                FlexiElementType.BUTTON -> FlexiButtonComponent(context)
                FlexiElementType.QRCODE -> FlexiQrCodeComponent(context)
                FlexiElementType.VIDEO_AD_BREAK -> null
            }
        val childView = component
        childView?.tag = flexiElement.id
        childView?.alpha = 0f
        childView?.visibility = if (flexiElement.isHidden) View.GONE else View.VISIBLE
        childView?.translationZ = flexiElement.zIndex?.toFloat()!!
        // The child is configured through proceed before it is added to the layout.
        childView?.proceed(flexiElement, flexiPresentation.waitOnReady(), gifPlayer, flexiPresentation, flexiController)
        childView?.let { childComponent.addView(it) }
        // Only visible elements flagged for preload are returned, so proceed waits on those alone.
        // Hidden or non-preload children are still added but never hold back readiness.
        if (flexiElement.preloadRequired && !flexiElement.isHidden) {
            return childView
        } else {
            return null
        }
    }

    /**
     * Collects in depth-first view order. A Flexi child whose model is null or whose rect is empty
     * is skipped together with everything beneath it.
     */
    internal fun getAllFlexiBaseComponents(): List<FlexiBaseComponent<*>> = run {
            val col: MutableList<FlexiBaseComponent<*>> = ArrayList()

            // Nested flexi components contribute their own focusable children; plain view groups are searched directly
            fun collectViews(group: ViewGroup) {
                for (child in group.children) {
                    if (child is FlexiBaseComponent<*>) {
                        if (child.model?.rect?.isEmpty() == false) {
                            if (child.visibility == View.VISIBLE && child.isFocusableChild) {
                                col.add(child)
                            }
                            if (child is FlexiListComponent) {
                                col.addAll(child.getAllFlexiBaseComponents())
                            }
                            if (child is FlexiContainerComponent) {
                                col.addAll(child.getAllFlexiBaseComponents())
                            }
                        }
                    } else if (child is ViewGroup) {
                        collectViews(child)
                    }
                }
            }

            collectViews(childComponent)

            return col
        }

    override suspend fun refresh(
        index: Int?,
        data: JsonObject?,
    ) {
        // Runs as a separate coroutine, so focus is requested without waiting for the model
        // refresh below. It targets the first focusable component only when this container is
        // visible and the controller reports no Flexi in focus.
        lifecycleScope.launch {
            if (visibility == View.VISIBLE && flexiController?.hasFlexiInFocus == false) {
                val flexi = getAllFlexiBaseComponents().firstOrNull { it.isFocusableChild }
                flexi?.requestFlexiFocus()
            }
        }
        super.refresh(index, data)
        withContext(Dispatchers.IO) {
            // Backoff waits 100, 200, 400, 800, 1600 and 3200 ms, then 5000 ms for each later
            // attempt. No delay follows the fifteenth attempt; after it the warning below is
            // logged and the refresh is skipped.
            val maxAttempts = 15
            var delayTime = 100L
            val maxDelay = 5000L

            // Retry with exponential backoff until the main thread is healthy
            repeat(maxAttempts) { attempt ->
                if (LibraryModule.isMainThreadHealthy()) {
                    withContext(Dispatchers.Main) {
                        Logger.v(
                            "UIHealthCheck",
                            "Execute after $attempt attemps",
                        )
                        // Resolves from rawModel, the unresolved model kept by proceed, so each
                        // refresh starts from the original rather than an already resolved model.
                        val model = updateModel(rawModel!!, index, data, flexiPresentation!!)
                        // Only direct Flexi children are refreshed here; nested containers refresh
                        // their own children in turn.
                        childComponent.children.mapNotNull { it as? FlexiBaseComponent<*> }.forEach {
                            it.refresh(index, data)
                        }
                        val waitOnReady = waitOnReady()
                        // super.proceed is called directly, so refresh updates this container
                        // without rebuilding its children through buildItem.
                        super.proceed(model, waitOnReady, gifPlayer, flexiPresentation!!, flexiController!!)
                    }
                    return@withContext
                } else if (attempt < maxAttempts - 1) {
                    delay(delayTime)
                    Logger.w(
                        "UIHealthCheck",
                        "Delay before attempt $attempt",
                    )
                    delayTime =
                        (delayTime * 2).coerceAtMost(
                            maxDelay,
                        )
                }
            }
            Logger.w(
                "UIHealthCheck",
                "Main thread unhealthy after $maxAttempts attempts",
            )
        }
    }

    override fun onReady() {
        super.onReady()
        // Readiness reaches only direct Flexi children; nested containers pass it on through this
        // same override.
        childComponent.children.mapNotNull { it as? FlexiBaseComponent<*> }.forEach { it.onReady() }
    }

    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {
        // Kept unresolved so refresh can resolve it again with a different index and data.
        rawModel = model
        this.flexiController = flexiController
        val flexi = updateModel(model, null, null, flexiPresentation)
        super.proceed(flexi, waitOnReady, gifPlayer, flexiPresentation, flexiController)
        // Children are built one at a time in content order. The waitable states of the returned
        // preload children are flattened into a single list.
        flexi.content?.mapNotNull {
            buildItem(
                it,
                flexiPresentation,
                gifPlayer,
                flexiController,
            )
        }?.mapNotNull { it.waitableStates }?.flatten()?.let {
            for (flow in it) {
                // Each state is awaited in turn with no practical time limit. If one reports not
                // ready, the container unlocks at once and stops waiting on the rest.
                if (!flow.waitTillReady(Long.MAX_VALUE)) {
                    childContentState.tryUnlock()
                    return@proceed
                }
            }
        }
        // Also reached when there is no content or no preload child, so the container unlocks in
        // every case.
        childContentState.tryUnlock()
    }
}
