/*
 * Maps a View to a FlexiBaseComponent by safe cast, giving null otherwise.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.view.View

object ButtonAnimComponentFilter: Function1<View, FlexiBaseComponent<*>?> {
    override fun invoke(view: View): FlexiBaseComponent<*>? {
        return view as? FlexiBaseComponent<*>
    }
}
