package com.galvavio.mobile.ui.lobby.models.viewholders

import android.webkit.WebView

/**
 * One embed WebView together with its bridge, client and url, and who
 * (if anyone) is currently using it.
 */

internal class CachedEmbed(
    val webView: WebView,
    val bridge: EmbedDropdownBridge,
    val client: EmbedWebViewClient,
    val url: String
) {
    /** The object currently using this embed, or null if it is unused. */
    var owner: Any? = null

    // Time the embed was last used.
    var lastUsedAt: Long = 0L
}
