/*
 * Decides whether an element must be rebuilt with resolved templates or only invalidated. If the
 * value, the items or any rect coordinate holds a brace, or child content is to be considered, it
 * hands off to UpdatedModelBlock inside a new coroutine scope. Otherwise it invalidates the
 * existing model and its actual size.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.google.gson.JsonObject
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import kotlinx.coroutines.coroutineScope

internal class UpdateModelBlock(
    private val model: FlexiElement,
    private val considerContent: Boolean,
    private val component: FlexiBaseComponent<*>,
    private val index: Int?,
    private val presentation: FlexiMainComponent.FlexiPresentation,
    private val data: JsonObject
){
    suspend operator fun invoke(): FlexiElement {
        val valueTemplate = model.value
        val valueTemplateItems = model.items
        val valueTemplateX = model.rect?.x
        val valueTemplateY = model.rect?.y
        val valueTemplateWidth = model.rect?.width
        val valueTemplateHeight = model.rect?.height

        // A "{" marks a template that has to be resolved through the variable manager
        val shouldUpdateValue = valueTemplate?.contains("{") == true ||
                valueTemplateItems?.contains("{") == true ||
                valueTemplateX?.contains("{") == true ||
                valueTemplateY?.contains("{") == true ||
                valueTemplateWidth?.contains("{") == true ||
                valueTemplateHeight?.contains("{") == true

        // The coroutineScope waits for every async job that UpdatedModelBlock starts, so a failing
        // resolve cancels the others and is rethrown here.
        return if (considerContent || shouldUpdateValue) {
            coroutineScope {
                UpdatedModelBlock(
                    model = model,
                    considerContent = considerContent,
                    component = component,
                    index = index,
                    presentation = presentation,
                    data = data
                ).invoke(this)
            }
        } else {
            (model.invalidateModel() as FlexiElement).apply {
                // Example: the value "Score" with a plain rect and considerContent false takes
                // this branch and skips all resolution.
                invalidateActualSize()
            }
        }
    }
}
