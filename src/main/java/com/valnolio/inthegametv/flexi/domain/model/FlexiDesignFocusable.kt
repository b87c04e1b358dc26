/*
 * Groups three state designs for a focusable element (focused, unfocused, selected) and forwards
 * each operation to all three. The size-recalculation overloads call only the states that are not
 * null and leave null states null. The type-aware initializeModel and both invalidateModel
 * overloads instead build a new copy in which a null state, or a null result from that state's
 * call, is replaced by the matching FlexiDesignBasic default.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiDesignFocusable(
    val id: String?,
    val focused: FlexiDesignBasic?,
    val unfocused: FlexiDesignBasic?,
    val selected: FlexiDesignBasic?,
) : Parcelable, IFlexiDesign<FlexiDesignFocusable> {
    /**
     * Null states are skipped here instead of being replaced with defaults, so sizes are only
     * recalculated for designs the element actually declared.
     */
    override fun invalidateActualSizes(screenWidth: Double) {
        focused?.invalidateActualSizes(screenWidth)
        unfocused?.invalidateActualSizes(screenWidth)
        selected?.invalidateActualSizes(screenWidth)
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {
        focused?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
        unfocused?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
        selected?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
    }

    override fun initializeModel(vars: Map<String, Any?>) = copy(
        id = id
    )

    /**
     * Each state receives its own DesignMode, so the same element type can resolve differently per
     * state; for example, a null selected becomes DEFAULT_SELECTED rather than reusing the focused
     * design.
     */
    fun initializeModel(type: FlexiElementType, vars: Map<String, Any?>) = copy(
        focused = focused?.initializeModel(type, BaseFlexiDesign.DesignMode.FOCUSED, vars) ?: FlexiDesignBasic.DEFAULT_FOCUSED,
        unfocused = unfocused?.initializeModel(type, BaseFlexiDesign.DesignMode.UNFOCUSED, vars) ?: FlexiDesignBasic.DEFAULT_UNFOCUSED,
        selected = selected?.initializeModel(type, BaseFlexiDesign.DesignMode.SELECTED, vars) ?: FlexiDesignBasic.DEFAULT_SELECTED
    )

    fun invalidateModel(type: FlexiElementType) = copy(
        focused = focused?.invalidateModel(type, BaseFlexiDesign.DesignMode.FOCUSED) ?: FlexiDesignBasic.DEFAULT_FOCUSED,
        unfocused = unfocused?.invalidateModel(type, BaseFlexiDesign.DesignMode.UNFOCUSED) ?: FlexiDesignBasic.DEFAULT_UNFOCUSED,
        selected = selected?.invalidateModel(type, BaseFlexiDesign.DesignMode.SELECTED) ?: FlexiDesignBasic.DEFAULT_SELECTED
    )

    override fun invalidateModel(defaultModel: FlexiDesignFocusable?) = copy(
        focused = focused?.invalidateModel() ?: FlexiDesignBasic.DEFAULT_FOCUSED,
        unfocused = unfocused?.invalidateModel() ?: FlexiDesignBasic.DEFAULT_UNFOCUSED,
        selected = selected?.invalidateModel() ?: FlexiDesignBasic.DEFAULT_SELECTED
    )
}
