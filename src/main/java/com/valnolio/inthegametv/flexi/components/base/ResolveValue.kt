/*
 * Gives a component a suspend function that evaluates an element's value expression for an index
 * and presentation.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

val FlexiBaseComponent<*>.resolveValue: suspend (model: FlexiElement, index: Int?, presentation: FlexiPresentation) -> String?
    get() {
        // Unlike its sibling resolvers, this one has no fallback. A missing controller, a missing
        // manager or a null result gives null.
        return { model: FlexiElement, index: Int?, presentation: FlexiPresentation ->
            flexiController?.variableManager?.execute(
                model.value ?: "",
                index,
                presentation
            )
        }
    }
