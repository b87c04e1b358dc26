/*
 * Prefetches resources for the updated model and for each element of the processed rows on the IO
 * dispatcher, then tries to unlock the component's child content state.
 */
package com.valnolio.inthegametv.flexi.components.layout

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock

internal class ProceedPrefetchStarter(
    private val updatedModel: FlexiElement,
    private val processedModel: List<List<FlexiElement>>,
    private val component: FlexiListComponent,
    private val presentation: FlexiMainComponent.FlexiPresentation
) {
    suspend operator fun invoke(scope : CoroutineScope): Boolean {
        // The returned Boolean comes from Job.start, not from the prefetch; invoke returns without
        // waiting for the prefetching to finish.
        return scope.async(Dispatchers.IO) {
            val updatedElement = updatedModel.prefetchElementResources(UpdatedElementPrefetchBlock(component, presentation))

            val processed = processedModel.map { list ->
                list.map { element ->
                    element.prefetchElementResources(ProcessedElementPrefetchBlock(component, presentation))
                }
            }

            // Runs only after both prefetch passes have returned, releasing waiters on
            // childContentState.
            component.childContentState.tryUnlock()
        }.start()
    }

}
