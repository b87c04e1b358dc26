/*
 * Casts a view to a Flexi component, returning null for any other view.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.view.View

internal object FlexiViewFinder : (View) -> FlexiBaseComponent<*>? {
    override fun invoke(view: View): FlexiBaseComponent<*>? = view as? FlexiBaseComponent<*>
}
