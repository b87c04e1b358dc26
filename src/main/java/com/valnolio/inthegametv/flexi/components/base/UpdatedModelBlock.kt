/*
 * Builds a copy of an element with every template resolved. The value, items, x, y, width and
 * height each start as an async job in the caller's scope and are awaited afterwards. When
 * considerContent is set, child content is updated recursively through component.updateModel. The
 * copy is then invalidated, along with its actual size.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.google.gson.JsonObject
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class UpdatedModelBlock (
    private val model: FlexiElement,
    private val considerContent: Boolean,
    private val component: FlexiBaseComponent<*>,
    private val index: Int?,
    private val presentation: FlexiMainComponent.FlexiPresentation,
    private val data: JsonObject
){
    suspend operator fun invoke(scope: CoroutineScope): FlexiElement {
        // All templates are resolved concurrently and awaited afterwards
        val valueDeferred = scope.async { component.resolveValue(model, index, presentation) }
        val itemsDeferred = if (model.type == FlexiElementType.LIST) {
            scope.async { component.resolveItems(model, index, presentation) }
        } else {
            // Non-list elements get a deferred null, so the copy has no items even if the model
            // had some.
            scope.async<String?> { null }
        }
        val xDeferred = scope.async { component.resolveX(model, index, presentation) }
        val yDeferred = scope.async { ResolveYBlock(component, model, index, presentation).invoke() }
        val widthDeferred =
            scope.async { component.resolveWidth(model, index, presentation) }
        val heightDeferred =
            scope.async { component.resolveHeight(model, index, presentation) }

        val value = valueDeferred.await()
        val items = itemsDeferred.await()
        // Children are updated one after another while the rect jobs keep running, and each call
        // passes true so grandchildren are updated too.
        val content = model.content.let {
            if (considerContent) {
                it?.map { innerModel ->
                    component.updateModel(innerModel, index, data, presentation, true)
                }
            } else {
                it
            }
        }
        // Without a rect, the x, y, width and height jobs are never awaited, but they still run to
        // completion inside the caller's scope.
        val rect = model.rect?.let {
            it.copy(
                x = xDeferred.await(),
                y = yDeferred.await(),
                width = widthDeferred.await(),
                height = heightDeferred.await()
            )
        }

        return (model.copy(
            value = value,
            rect = rect,
            content = content,
            items = items
        ).invalidateModel() as FlexiElement).apply {
            invalidateActualSize()
        }
    }
}
