/*
 * Extends ITGPlaybackComponent with closeAd, which logs under the ITGManager tag and closes the
 * overlay view, doing nothing when itgOverlayView is null.
 */
package com.jalnovan.kscore.itg

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.valnolio.inthegametv.integration.ITGPlaybackComponent

class CustomITGPlaybackComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ITGPlaybackComponent(context, attrs, defStyleAttr) {
    fun closeAd() {
        Log.d("ITGManager", "closeAd: ")
        itgOverlayView?.close(true)
    }
}
