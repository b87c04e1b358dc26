/*
 * Reads a typed Parcelable from a Bundle, using the typed lookup on API 33 and later and the older
 * untyped one before that.
 */
package com.valnolio.inthegametv.utils

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

object SerializeUtils {

    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getParcelable(key, T::class.java)
        else
            @Suppress("DEPRECATION") getParcelable(key) as? T

    /**
     * The state ITGConfigurationController.saveState stores under "ITG_STATE_KEY".
     */
    inline fun <reified T : Parcelable> loadState(bundle: Bundle): T? = bundle.parcelable("ITG_STATE_KEY")

}
