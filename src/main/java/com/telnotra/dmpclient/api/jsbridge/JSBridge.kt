/*
 * Contract for registering and unregistering Android WebView instances with an implementing
 * bridge.
 */
package com.telnotra.dmpclient.api.jsbridge

import android.webkit.WebView

interface JSBridge {
    fun registerWebView(view: WebView)
    fun unregisterWebView(view: WebView)
}
