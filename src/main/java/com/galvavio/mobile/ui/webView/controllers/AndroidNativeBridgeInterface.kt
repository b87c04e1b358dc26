/*
 * Forwards JavaScript calls from a WebView page to an optional listener; while no listener is set,
 * each call is silently dropped.
 */
package com.galvavio.mobile.ui.webView.controllers

import android.webkit.JavascriptInterface

class AndroidNativeBridgeInterface {

    var listener: Listener? = null

    @JavascriptInterface
    fun domoReportBridge(data: String) {
        listener?.onDomoReportBridge(data)
    }

    @JavascriptInterface
    fun openUrl(url: String?) {
        // The url may be null and is passed on unchanged, so the listener must handle null.
        listener?.onOpenUrlBridge(url)
    }

    interface Listener {
        fun onDomoReportBridge(data: String)

        fun onOpenUrlBridge(url: String?)
    }
}
