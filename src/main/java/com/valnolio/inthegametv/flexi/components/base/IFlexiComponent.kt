/*
 * Declares a component contract whose lifecycle methods all default to doing nothing, so
 * implementers override only what they use; readiness comes from the inherited waitable states.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.google.gson.JsonObject
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.mc.GifPlayer

interface IFlexiComponent<T> : IFlexiWaitable {
    suspend fun proceed(
        model: T,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {}
    suspend fun refresh(
        index: Int?,
        data: JsonObject?
    ) {}

    fun onClosing(sendCloseEvent: Boolean) {}

    /**
     * Default reports that focus was not taken.
     */
    suspend fun requestFlexiFocus(): Boolean {return false}
}
