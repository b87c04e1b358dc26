/*
 * Scales a TextView's font relative to its original size. The original sp value is stored under a
 * view tag so repeated zooms don't compound, and zoom 1.0 restores it.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.util.TypedValue
import android.widget.TextView
import com.galvavio.mobile.ui.R

fun TextView.applyFontZoom(zoom: Float) {

    val baseTag = R.id.tag_base_font_sp
    val base = (getTag(baseTag) as? Float)

    if (zoom == 1.0f) {
        if (base != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, base)
            setTag(baseTag, null)
        }
        return
    }

    val baseSp = base
        ?: (textSize / resources.displayMetrics.scaledDensity).also {
            setTag(baseTag, it)
        }

    setTextSize(TypedValue.COMPLEX_UNIT_SP, baseSp * zoom)
}
