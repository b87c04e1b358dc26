/*
 * Resolves the element's rect y template to a string through the component's variable manager.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

internal class ResolveYBlock(
    private val component: FlexiBaseComponent<*>,
    private val model: FlexiElement,
    private val index: Int?,
    private val presentation: FlexiMainComponent.FlexiPresentation
) {
    suspend operator fun invoke(): String {
        // A missing controller or manager, or a null result, yields an empty string; a missing
        // rect or y sends an empty template to execute.
        val controller =
            component.flexiController ?: return ""
        val variableManager =
            controller.variableManager ?: return ""
        return variableManager.execute(
            model.rect?.y ?: "",
            index,
            presentation
        ) ?: ""
    }
}
