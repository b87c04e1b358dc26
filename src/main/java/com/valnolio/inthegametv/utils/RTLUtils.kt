package com.valnolio.inthegametv.utils

import android.text.TextUtils
import android.view.View
import java.util.Locale

object RTLUtils {

    /**
     * True when the default locale is written right to left.
     */
    fun isRTLEnabled(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
