package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.CoroutineScope

/**
 * Cleans the renderer's current model and then drops it.
 */
internal class ModelClearAction(private val renderer: FlexiRenderer) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val oldModel = renderer.model
        // Cleans the model the renderer still holds, and only then drops it.
        renderer.clean(scope, oldModel, false)
        renderer.model = null
    }
}
