package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Notifies that the flexi is showing in the background, renders the unit, applies the main video's
 * sound level if one is set and starts the memory monitor.
 */
internal suspend fun FlexiController.showFlexiUnit(
    scope: CoroutineScope,
    presentableFlexiUnit: FlexiRenderer.PresentableFlexiUnit,
    flexiPresentation: FlexiMainComponent.FlexiPresentation
) {
    scope.async {
        notifyFlexiShowing(flexiPresentation)
    }.start()
    flexiRenderer().proceed(presentableFlexiUnit) {
        doResize(flexiPresentation)
    }
    flexiPresentation.flexi.flexiModel.mainVideo?.soundAsFloat?.let { onSoundChange(it) }
    startMemoryMonitor(flexiPresentation)
}
