/*
 * Answers form-factor questions from the UI mode and current configuration, and measures the
 * activity window. isTV is the base test: isMobile, isLandscape, orientation and device all defer
 * to it, so a TV reports neither landscape nor portrait. Screen size on API 30+ subtracts
 * system-bar insets from the window bounds, while older levels use the display metrics.
 */
package com.valnolio.inthegametv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import com.valnolio.inthegametv.domain.model.Device

object DeviceUtils {

    internal fun isTV(context: Context?): Boolean {
        // A null context or a missing service gives a null mode, which falls through to false.
        val uiModeManager = context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return when (uiModeManager?.currentModeType) {
            Configuration.UI_MODE_TYPE_TELEVISION -> true
            else -> false
        }
    }

    fun orientation(context: Context): String {
        // Branch order sets the result: a TV gives an empty string, a landscape non-TV gives
        // "landscape" and any other non-TV gives "portrait".
        return when {
            isTV(context) -> ""
            isLandscape(context) -> "landscape"
            isMobile(context) -> "portrait"
            else -> ""
        }
    }

    fun Context.device(): Device {
        // Both non-TV branches yield MOBILE, so orientation does not change the result.
        return when {
            isTV(this) -> Device.SMART_TV
            isLandscape(this) -> Device.MOBILE
            else -> Device.MOBILE
        }
    }

    fun isMobile(context: Context): Boolean {
        return !isTV(context)
    }

    fun isLandscape(context: Context): Boolean {
        val isLandscape = context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        return isLandscape && !isTV(context)
    }

    fun getScreenWidth(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // E.g. bounds 1080 wide with a 0 left inset and a 48 right inset give 1032 usable
            // pixels.
            val windowMetrics = activity.windowManager.currentWindowMetrics
            // Gets all insets for system bars, like status bar and navigation bar.
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            // Calculate the usable width by subtracting the left and right insets
            return windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            // Before API 30 the width comes from the default display metrics, with no inset
            // subtraction done here.
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
    }

    fun getScreenHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same inset approach as the width: e.g. 2400 high minus a 100 top inset and a 120
            // bottom inset gives 2180.
            val windowMetrics = activity.windowManager.currentWindowMetrics
            // Gets all insets for system bars, like status bar and navigation bar.
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            // Calculate the usable height by subtracting the top and bottom insets
            return windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
    }

}
