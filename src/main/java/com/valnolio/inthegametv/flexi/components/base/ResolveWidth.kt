/*
 * Gives a component a suspend function that evaluates an element's rect width expression for an
 * index and presentation.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

val FlexiBaseComponent<*>.resolveWidth: suspend (model: FlexiElement, index: Int?, presentation: FlexiPresentation) -> String
    get() {
        // A missing rect or width is evaluated as "". A missing controller, a missing manager or a
        // null result yields "".
        return { model: FlexiElement, index: Int?, presentation: FlexiPresentation ->
            flexiController?.variableManager?.execute(
                model.rect?.width ?: "",
                index,
                presentation
            ) ?: ""
        }
    }
