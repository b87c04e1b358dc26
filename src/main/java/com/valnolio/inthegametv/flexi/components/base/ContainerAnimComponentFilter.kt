/*
 * Safe-casts each View to FlexiBaseComponent, returning null for views of any other type.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.view.View

object ContainerAnimComponentFilter: Function1<View, FlexiBaseComponent<*>?> {
    override fun invoke(view: View): FlexiBaseComponent<*>? {
        return view as? FlexiBaseComponent<*>
    }
}
