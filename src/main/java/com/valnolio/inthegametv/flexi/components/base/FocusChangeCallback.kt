/*
 * Adapts a view focus listener to the design handler, passing the design and selection flag fixed
 * at construction, and fires the component's pressed delegate whenever focus is gained.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.view.View
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign

internal class FocusChangeCallback(
    private val onFocusChangeHandler: (BaseFlexiDesign, Boolean, Boolean) -> Unit,
    private val design: BaseFlexiDesign,
    private val isSelected: Boolean,
    private val component: FlexiBaseComponent<*>
) : (View, Boolean) -> Unit {
    override fun invoke(view: View, focused: Boolean) {
        onFocusChangeHandler(design, focused, isSelected)
        if (focused) component.onPressedDelegate()
    }
}
