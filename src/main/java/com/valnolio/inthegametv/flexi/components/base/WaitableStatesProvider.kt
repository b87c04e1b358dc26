/*
 * Supplies the component's background image and child content states as a list, and puts the
 * focused background state first only for focusable components.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.flow.MutableStateFlow

internal class WaitableStatesProvider(
    private val isFocusable: Boolean,
    private val component: FlexiBaseComponent<*>
) : () -> List<MutableStateFlow<*>> {
    override fun invoke(): List<MutableStateFlow<*>> =
        listOfNotNull(
            if (isFocusable) component.backgroundImageFocusedState else null,
            component.backgroundImageState,
            component.childContentState
        ).toMutableList()
}
