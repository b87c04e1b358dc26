package com.valnolio.inthegametv.flexi.components.layout

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.utils.ImageUtils

/**
 * Prefetches one image path of a processed list row, whose values are already resolved.
 */
internal class ProcessedElementPrefetchBlock(
    private val component: FlexiListComponent,
    private val presentation: FlexiMainComponent.FlexiPresentation
) : suspend (String) -> Unit {
    override suspend fun invoke(path: String) {
        ImageUtils.loadBiImageSuspend(component.context, path, presentation.itgContextInternal)
    }
}
