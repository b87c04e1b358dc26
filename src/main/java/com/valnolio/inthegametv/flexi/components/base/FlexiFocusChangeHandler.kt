/*
 * Turns a focus or selection event into a design update. The handler is itself a function of
 * (design options, focused, selected). It records the focus flag on the component, picks one
 * design, and applies it in a coroutine using the settings fixed at construction.
 */
package com.valnolio.inthegametv.flexi.components.base

import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import kotlinx.coroutines.launch

class FlexiFocusChangeHandler(
    private val component: FlexiBaseComponent<*>,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val rect: FlexiVideoRect,
    private val adjustPadding: Boolean,
    private val gifPlayer: GifPlayer,
    private val waitOnReady: Boolean,
) : (BaseFlexiDesign, Boolean, Boolean) -> Unit {

    override fun invoke(flexiDesignOptions: BaseFlexiDesign, isFocused: Boolean, isSelected: Boolean) {
        // This is set synchronously, before the design update launched below runs.
        component.focusChanged.value = isFocused

        // Focused takes precedence over selected; otherwise the unfocused design is used.
        val activeDesign = if (isFocused) flexiDesignOptions.focused
        else if (isSelected) flexiDesignOptions.selected
        else flexiDesignOptions.unfocused

        // invoke returns at once. Each call launches its own coroutine in the lifecycle scope to
        // run applyFocusDesign.
        lifecycleScope.launch {
            applyFocusDesign(
                design = activeDesign,
                component = component,
                rect = rect,
                adjustPadding = adjustPadding,
                gifPlayer = gifPlayer,
                lifecycleScope = lifecycleScope,
                waitOnReady = waitOnReady
            )
        }
    }
}
