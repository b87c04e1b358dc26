package com.valnolio.inthegametv.flexi.components.base

import android.view.View

/**
 * Casts a view to a FlexiBaseComponent, or null if it is not one.
 */
internal object ToFlexiComponent : (View) -> FlexiBaseComponent<*>? {
    override fun invoke(view: View): FlexiBaseComponent<*>? {
        // Views that are not components yield null instead of throwing.
        return view as? FlexiBaseComponent<*>
    }
}
