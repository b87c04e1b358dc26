/*
 * Asks the renderer to build one view for each item of the presentation's flexi model, all in the
 * same presentable unit.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger

internal suspend fun buildChildrenItems(
    it: Int,
    model: FlexiMainComponent.FlexiPresentation,
    renderer: FlexiRenderer,
    unit: FlexiRenderer.PresentableFlexiUnit,
    mainVideo: FlexiElement?
) {
    Logger.v("UIHealthCheck", "Execute after $it attemps")
    // A null items list builds nothing; with no main video, each item gets 0 as the main video
    // z-index.
    model.flexi.flexiModel.items
        ?.forEach { flexiBaseElement ->
            renderer.buildItem(
                flexiElement = flexiBaseElement,
                presentableFlexiUnit = unit,
                mainVideoZIndex = mainVideo?.zIndexInt ?: 0
            )
        }
}
