/*
 * Animates each listed component and the optional child into view, sets playWhenReady to false on
 * any video component among them, then launches the child's refresh with index and data on the
 * main ITG dispatcher.
 */
package com.valnolio.inthegametv.flexi

import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import kotlinx.coroutines.launch

internal suspend fun FlexiController.animateElements(
        components: MutableList<FlexiBaseComponent<*>>,
        child: FlexiBaseComponent<*>?,
        index: Int?,
        data: JsonObject
) {
    components.forEach {
        it.animateElementIn()
        if (it is FlexiVideoComponent) it.playWhenReady = false
    }
    if (child is FlexiVideoComponent) child.playWhenReady = false
    child?.let {
        it.animateElementIn()
        // The refresh is launched, not awaited, so this function returns before it finishes.
        it.lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            it.refresh(index, data)
        }
    }
}
