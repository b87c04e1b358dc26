/*
 * Holds an optional Context. isRTL reports false while the shared RTL flag is unset.
 */
package com.valnolio.inthegametv.utils

import android.content.Context

class Translation(context: Context?) {

    var context: Context? = null

    init {
        this.context = context
    }

    companion object {
        private var enabledRTL: Boolean? = null
        fun isRTL(): Boolean {
            return enabledRTL ?: false
        }
    }
}
