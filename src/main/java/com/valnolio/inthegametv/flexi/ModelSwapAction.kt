package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Cleans the old model and presents the new one concurrently, resizing once the new one is presented.
 */
internal class ModelSwapAction(
    private val renderer: FlexiRenderer,
    private val oldModel: FlexiRenderer.PresentableFlexiUnit,
    private val model: FlexiRenderer.PresentableFlexiUnit,
    private val doResize: () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope): Deferred<Unit> {
        // This job is not returned, so awaiting the result never waits for the clean.
        scope.async { renderer.clean(this, oldModel, true) }

        return scope.async {
            renderer.presentObjects(this, model)
            // Resizes only after the new model's objects are presented.
            doResize()
        }
    }
}
