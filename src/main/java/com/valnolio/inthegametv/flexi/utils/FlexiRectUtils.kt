/*
 * Places a view in a FrameLayout parent using the pixel size and top-left margins of a video
 * rectangle.
 */
package com.valnolio.inthegametv.flexi.utils

import android.view.View
import android.widget.FrameLayout
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import kotlin.math.roundToInt

internal object FlexiRectUtils {
    internal fun View.setupFlexiRect(flexiVideoRect: FlexiVideoRect) {
        // Values are rounded to the nearest pixel, so 100.5 becomes 101, and the view's previous
        // layout params are replaced entirely.
        val layoutParams = FrameLayout.LayoutParams(
            flexiVideoRect.widthPixels.roundToInt(),
            flexiVideoRect.heightPixels.roundToInt()
        )
        layoutParams.leftMargin = flexiVideoRect.xMarginPixels.roundToInt()
        layoutParams.topMargin = flexiVideoRect.yMarginPixels.roundToInt()
        this.layoutParams = layoutParams

    }
}
