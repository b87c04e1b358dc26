/*
 * Renders a focusable text button that can also hold child label, QR code, image and video
 * components, and wires its actions to clicks and, on TV, to focus. proceed stores the raw model
 * and controller, runs the base setup and attaches the listeners. It then builds the text and
 * children in lifecycleScope and unlocks childContentState once every waited-on child is ready, or
 * as soon as one reports failure. refresh re-derives the model from a list index and data, backing
 * off until the main thread reports healthy, then updates the text and refreshes each child
 * component.
 */
package com.valnolio.inthegametv.flexi.components.interact

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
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
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.TextViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.waitTillReady

class FlexiButtonComponent(context: Context) : FlexiBaseComponent<TextView>(
    context,
    TextView(context),
    isFocusable = true
) {

    /**
     * Set only when buildSimpleButton runs. It stays null for buttons with an empty value, so
     * onDetachedFromWindow has nothing to unregister.
     */
    private var textListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override suspend fun refresh(index: Int?, data: JsonObject?) {
        withContext(Dispatchers.IO) {
            // Backoff schedule: delays of 100, 200, 400, 800, 1600 and 3200 ms, then 5000 ms for
            // each later gap. Fifteen attempts allow at most 14 delays, 46300 ms in total, before
            // giving up.
            val maxAttempts = 15
            val initialDelay = 100L
            val maxDelay = 5000L
            var currentDelay = initialDelay

            for (attempt in 0 until maxAttempts) {
                val healthy = LibraryModule.isMainThreadHealthy()

                if (healthy) {
                    withContext(Dispatchers.Main) {
                        Logger.v(
                            "UIHealthCheck",
                            "Execute after $attempt attemps"
                        )
                        // rawModel is null until proceed has run; in that case only the child
                        // components are refreshed.
                        rawModel?.let {
                            val updatedModel =
                                updateModel(it, index, data, flexiPresentation!!)
                            childComponent.text =
                                flexiController?.variableManager?.execute(
                                    updatedModel.valuePreprocessed ?: "",
                                    flexiPresentation!!
                                )
                            // Calls the base proceed, not this class's override. The override
                            // would register listeners again and add duplicate child views through
                            // buildItem.
                            super.proceed(
                                updatedModel,
                                waitOnReady(),
                                gifPlayer,
                                flexiPresentation!!,
                                flexiController!!
                            )
                        }

                        // go through children and refresh them
                        viewGroup.children
                            .mapNotNull { it as? FlexiBaseComponent<*> }
                            .forEach {
                                // Children are refreshed one after another on Main, each with the
                                // same index and data as this button.
                                it.refresh(
                                    index,
                                    data
                                )
                            }
                    }
                    // Leaves the whole retry loop, so the unhealthy warning below is logged only
                    // when every attempt failed.
                    return@withContext
                }

                // No wait follows the last attempt, since no further check comes after it.
                if (attempt < maxAttempts - 1) {
                    delay(currentDelay)
                    Logger.w("UIHealthCheck", "Delay before attempt $attempt")

                    currentDelay = (currentDelay * 2).coerceAtMost(maxDelay)
                }
            }

            // No fallback UI here. If it never came healthy, just bail.
            Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
        }
    }

    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // Kept so refresh can later re-run updateModel with a list index and data.
        this.rawModel = model
        this.flexiController = flexiController
        val updatedModel = updateModel(model, null, null, flexiPresentation)
        super.proceed(updatedModel, waitOnReady, gifPlayer, flexiPresentation, flexiController)

        // interactions
        setupOnClickAction(updatedModel.actions)
        // Focus-driven actions exist only on TV; on mobile every action is run by the click
        // listener instead.
        if (DeviceUtils.isTV(context)) {
            setupOnFocusAction(updatedModel.actions)
        }

        lifecycleScope.launch {
            // A button may have both its own text and content children; the text is built only
            // when a value is present.
            if (updatedModel.value.isNullOrEmpty().not()) {
                buildSimpleButton(updatedModel)
            }

            val waitables = updatedModel.content?.map {
                buildItem(it, flexiPresentation, gifPlayer, flexiController)
            }

            // buildItem returns null for hidden children, unsupported types and children without
            // preloadRequired, so none of these are waited on.
            val waitableList = waitables?.mapNotNull {
                it?.waitableStates
            }?.flatten() ?: emptyList()

            // With nothing to wait for, the lock is released at once.
            if (waitableList.isEmpty()) {
                childContentState.tryUnlock()
                return@launch
            }

            // States are awaited in order with no practical timeout. The first false releases the
            // lock without waiting on the rest, so every path ends in tryUnlock.
            for (state in waitableList) {
                when (state.waitTillReady(
                    Long.MAX_VALUE
                )) {
                    true -> continue
                    false -> {
                        childContentState.tryUnlock()
                        return@launch
                    }
                }
            }

            // ready
            childContentState.tryUnlock()
        }
    }

    override fun onReady() {
        super.onReady()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the global layout listener added in buildSimpleButton.
        textListener?.let {
            with(TextViewUtils) {
                childComponent.unregisterAutoMaxLinesListener(it)
            }
        }
    }

    private suspend fun buildSimpleButton(model: FlexiElement) {
        // Returns the registered listener, which is stored so it can be removed on detach.
        textListener = with(TextViewUtils) { childComponent.registerAutoMaxLinesListener() }
        childComponent.includeFontPadding = false
        childComponent.text =
            flexiController?.variableManager?.execute(
                model.valuePreprocessed ?: "",
                flexiPresentation!!
            )
    }

    private suspend fun buildItem(
        flexiElement: FlexiElement,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        gifPlayer: GifPlayer?,
        flexiController: FlexiController
    ): IFlexiWaitable? = when (flexiElement.type) {
        // Only these four types become child views. Buttons, lists, containers, video types and
        // NONE yield null and add nothing.
        FlexiElementType.LABEL -> FlexiLabelComponent(context)
        FlexiElementType.QRCODE -> FlexiQrCodeComponent(context)
        FlexiElementType.IMAGE -> FlexiImageComponent(context)
        FlexiElementType.VIDEO -> FlexiVideoComponent(context)
        FlexiElementType.BUTTON,
        FlexiElementType.LIST,
        FlexiElementType.CONTAINER,
        FlexiElementType.MAIN_VIDEO,
        FlexiElementType.VIDEO_AD_BREAK,
        FlexiElementType.NONE,
            -> null
    }.apply {
        this?.tag = flexiElement.id
        // Each child starts fully transparent. A hidden element is GONE and takes no layout space.
        this?.alpha = 0f
        this?.visibility = if (flexiElement.isHidden.not()) View.VISIBLE else View.GONE
        // zIndex must be non-null for supported types; it sets stacking order through
        // translationZ.
        this?.translationZ = flexiElement.zIndex!!.toFloat()
    }.also {
        // The child is attached to viewGroup before its proceed runs.
        if (it != null) viewGroup.addView(it)
    }.apply {
        this?.proceed(
            flexiElement,
            flexiPresentation.waitOnReady(),
            gifPlayer,
            flexiPresentation,
            flexiController
        )
    }.run {
        // The built component is returned as a waitable only when it needs preloading and is
        // visible.
        if (flexiElement.preloadRequired && flexiElement.isHidden.not()) {
            this
        } else {
            null
        }
    }

    private fun setupOnClickAction(actions: List<FlexiAction>) {
        this.childComponent.setOnClickListener {
            // Engage analytics are sent once per click if any action is flagged onClick. Each
            // action then runs in its own coroutine in the presentation's actionScope. On mobile
            // every action runs on click; elsewhere only onClick actions do.
            lifecycleScope.launch (LibraryModule.mainITGDispatcher) {
                if (actions.any { it.onClick })
                    flexiController?.sendEngageAnalytics(this@FlexiButtonComponent, onClick = true)

                actions.forEach {
                    flexiPresentation?.actionScope?.launch {
                        if (DeviceUtils.isMobile(context) || it.onClick) {
                            executeAction(it)
                        }
                    }
                }
            }

        }
    }

    private fun setupOnFocusAction(actions: List<FlexiAction>) {
        if (DeviceUtils.isMobile(context)) return
        // Gaining focus runs the non-click actions, each in its own coroutine in actionScope. It
        // sends one analytics event first if any such action exists; losing focus does nothing.
        childFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                lifecycleScope.launch (LibraryModule.mainITGDispatcher) {
                    if (actions.any { it.onClick.not() })
                        flexiController?.sendEngageAnalytics(this@FlexiButtonComponent, onClick = false)

                    actions.forEach {
                        if (it.onClick.not()) {
                            flexiPresentation?.actionScope?.launch {
                                executeAction(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the current model's list item index and data, so an action can act on its row;
     * flexiPresentation must already be set by proceed.
     */
    private suspend fun executeAction(flexiAction: FlexiAction) {
        flexiController?.actionManager?.handleAction(
            flexiAction,
            model?.listItemData?.index,
            model?.listItemData?.`data`,
            flexiPresentation!!
        )
    }
}
