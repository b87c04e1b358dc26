package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent

/** Map function to cast View to FlexiBaseComponent. */
internal object FlexiComponentCast : (View) -> FlexiBaseComponent<*>? {
    override fun invoke(view: View): FlexiBaseComponent<*>? {
        // Views of any other type map to null rather than throwing.
        return view as? FlexiBaseComponent<*>
    }
}
