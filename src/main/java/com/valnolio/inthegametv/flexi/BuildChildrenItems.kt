package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger

private suspend fun buildChildrenItems(
    it: Int,
    model: FlexiMainComponent.FlexiPresentation,
    renderer: FlexiRenderer,
    unit: FlexiRenderer.PresentableFlexiUnit,
    mainVideo: FlexiElement?
) {
    Logger.v("UIHealthCheck", "Execute after $it attemps")
    // Null items builds nothing. Every child gets the main video's z-index, or 0 without a main
    // video.
    model.flexi.flexiModel.items
        ?.forEach { flexiBaseElement ->
            renderer.buildItem(
                flexiBaseElement = flexiBaseElement,
                unit = unit,
                zIndex = mainVideo?.zIndexInt ?: 0
            )
        }
}
