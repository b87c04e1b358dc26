/*
 * Installs a new FlexiListAdapter on the component's child view, built from the processed rows,
 * the updated model's content (empty when null) and the component's presentation, GIF player,
 * controller and lifecycle scope.
 */
package com.valnolio.inthegametv.flexi.components.layout

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.utils.Logger

internal class ListAdapterBuilder(
        private val attempt: Int,
        private val component: FlexiListComponent,
        private val processedModel: List<List<FlexiElement>>,
        private val updatedModel: FlexiElement
    ) {
    operator fun invoke() {
        Logger.v("UIHealthCheck", "Execute after $attempt attemps")
        // flexiPresentation and flexiController must already be set before invoking, or the !!
        // throws.
        component.childComponent.adapter = component.FlexiListAdapter(
            processedModel,
            updatedModel.content.orEmpty(),
            component.flexiPresentation!!,
            component.gifPlayer,
            component.flexiController!!,
            component.lifecycleScope
        )
    }
}
