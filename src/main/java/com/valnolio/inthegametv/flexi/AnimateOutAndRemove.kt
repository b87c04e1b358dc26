/*
 * Plays the component's exit animation, then removes the component from its parent ViewGroup
 * through renderer.post and returns post's result.
 */
package com.valnolio.inthegametv.flexi

import android.view.ViewGroup
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent

internal suspend fun animateOutAndRemove(
    component: FlexiBaseComponent<*>,
    renderer: FlexiRenderer
): Boolean {
    component.animateElementOut()
    return renderer.post {
        (component.parent as? ViewGroup)?.removeViewInLayout(component)
    }
}
