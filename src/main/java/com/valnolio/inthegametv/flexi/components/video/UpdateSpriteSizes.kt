/*
 * Copies the view's current width and height into the component's sprite size as floats.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.view.View

import com.valnolio.inthegametv.flexi.mc.SpriteView
import com.valnolio.inthegametv.utils.Logger

internal suspend fun updateSpriteSizes(
    attempt: Int,
    component: FlexiVideoComponent,
    view: View
) {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    // Both sizes become null when the view is not a SpriteView.
    component.spriteWidth = (view as? SpriteView)?.width?.toFloat()
    component.spriteHeight = (view as? SpriteView)?.height?.toFloat()
}
