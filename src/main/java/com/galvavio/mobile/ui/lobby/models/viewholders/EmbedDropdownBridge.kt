/*
 * Relays dropdown open and close signals from the embedded page's script to whichever view holder
 * registered a callback.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.webkit.JavascriptInterface

internal class EmbedDropdownBridge {
    @Volatile
    var onActiveChanged: ((Boolean) -> Unit)? = null

    @JavascriptInterface
    fun setDropdownActive(active: Boolean) {
        onActiveChanged?.invoke(active)
    }
}
