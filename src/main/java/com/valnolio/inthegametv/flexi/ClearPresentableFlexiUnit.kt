/*
 * Removes each of the unit's views from its parent, then empties its waitable flow and releases
 * any GIF player, on the calling thread.
 */
package com.valnolio.inthegametv.flexi

import android.view.ViewGroup
import com.valnolio.inthegametv.utils.Logger

internal fun clearPresentableFlexiUnit(it: Int, unit: FlexiRenderer.PresentableFlexiUnit) {
    Logger.v("UIHealthCheck", "Execute after $it attemps")
    unit.flexiItems.forEach { cmp ->
        (cmp.parent as? ViewGroup)?.removeView(cmp)
    }
    unit.waitableFlow.clear()
    ((unit.gifPlayer)?.release())
}
