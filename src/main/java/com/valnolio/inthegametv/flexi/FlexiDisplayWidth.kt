package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SafeFrameLayout

private const val TAG = "UIHealthCheck"

/**
 * Width available for the flexi layout: the video container's width in landscape,
 * otherwise the root view's width. Reads views, so it must run on the main thread.
 */
internal fun FlexiController.landscapeAwareWidth(attempt: Int, rootView: View): Int {
    Logger.v(TAG,"Execute after $attempt attemps")
    val context = rootView.context
    return if (DeviceUtils.isLandscape(context)) {
        (videoComponent() as SafeFrameLayout).width
    } else {
        rootView.width
    }
}
