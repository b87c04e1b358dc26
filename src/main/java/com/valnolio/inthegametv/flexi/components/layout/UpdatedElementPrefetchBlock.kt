package com.valnolio.inthegametv.flexi.components.layout

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.utils.ImageUtils

/**
 * Prefetches one image path of the list's own model; the path is a template, resolved against the
 * presentation's data first.
 */
internal class UpdatedElementPrefetchBlock(
    private val component: FlexiListComponent,
    private val presentation: FlexiMainComponent.FlexiPresentation
) : suspend (String) -> Unit {
    override suspend fun invoke(path: String) {
        val url = component.flexiController?.variableManager?.execute(path, presentation) ?: return
        ImageUtils.loadBiImageSuspend(component.context, url, presentation.itgContextInternal)
    }
}
