/*
 * Rebuilds the model from the raw model and the new data, then displays it to play at once. It
 * waits for readiness and passes any error to proceed.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.google.gson.JsonObject
import com.valnolio.inthegametv.utils.Logger

internal suspend fun FlexiVideoComponent.refreshHealthy(attempt: Int, listIndex: Int?, data: JsonObject) {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
            // Nothing runs unless both a raw model and a controller are present.
            rawModel?.let {
                flexiController?.let { controller ->
                    val newModel = updateModel(it, listIndex, data, flexiPresentation!!)
                    display(newModel, controller, playInstantly = true)
                    val error = waitOnReady()
                    proceed(newModel, error, gifPlayer, flexiPresentation!!, flexiController!!)
                }
            }
}
