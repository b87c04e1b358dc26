/*
 * Suspending adapter that reports a button's focus change first to the component's optional child
 * listener, then to the design handler.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign

// forwards the button's focus change to the child listener and the design handler
internal class FocusChangeHandler(
    private val component: FlexiBaseComponent<*>,
    private val button: FlexiButtonComponent,
    private val onFocusChangeHandler: (BaseFlexiDesign, Boolean, Boolean) -> Unit,
    private val design: BaseFlexiDesign
) {
    /**
     * Selection is read from the button at call time, so the handler sees its state at the moment
     * focus changes.
     */
    suspend operator fun invoke(focused: Boolean) {
        component.childFocusChangeListener?.onFocusChange(button, focused)
        onFocusChangeHandler(design, focused, button.isSelected)
    }
}
