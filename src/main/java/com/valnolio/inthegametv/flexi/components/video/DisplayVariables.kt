/*
 * Runs the controller's variable manager over the bitmap data as a list, using the model's list
 * index and the presentation, which must be non-null.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.google.gson.JsonElement
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement

internal suspend fun FlexiVideoComponent.displayVariables(controller: FlexiController, model: FlexiElement, bitmapData: JsonElement) = flexiPresentation!!.let { presentation ->
    controller.variableManager.executeAsList(bitmapData, model.listItemData?.index, presentation)
}
