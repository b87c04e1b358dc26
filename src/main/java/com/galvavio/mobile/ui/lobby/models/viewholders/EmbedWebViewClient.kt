/*
 * Drives page loads for cached embeds. It installs the dropdown script after each page load and
 * records main-frame failures for checkout to retry. It also hands navigations started by taps on
 * content to the app.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class EmbedWebViewClient : WebViewClient() {
    var onMainFrameError: (() -> Unit)? = null
    var onUserLinkClick: ((String) -> Unit)? = null
    var mainFrameFailed = false

    override fun onPageFinished(view: WebView, url: String) {
        // This runs on every finished load; the script's window flag keeps repeated runs from
        // adding its listeners twice.
        view.evaluateJavascript(EmbedWebViewCache.dropdownJs(), null)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Subresource errors are ignored; only a failed main frame hides the view and marks the
        // entry for reload.
        if (request.isForMainFrame) {
            mainFrameFailed = true
            onMainFrameError?.invoke()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Navigation started from a tap on page content is handed to the app instead.
        if (view.hitTestResult.type > 0) {
            onUserLinkClick?.invoke(request.url.toString())
            return true
        }
        return false
    }

    fun clearCallbacks() {
        onMainFrameError = null
        onUserLinkClick = null
    }
}
