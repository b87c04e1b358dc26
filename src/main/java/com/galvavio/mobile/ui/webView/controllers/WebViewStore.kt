/*
 * Caches CustomWebView instances in a process-wide singleton, keyed first by tab id and then by a
 * string key, so repeated requests reuse one configured view. get builds a view on first request,
 * and remove and clearTab stop, clear and destroy views as they drop them from the cache.
 */
package com.galvavio.mobile.ui.webView.controllers

import android.content.Context
import com.galvavio.mobile.ui.webView.views.CustomWebView

object WebViewStore{
    private val stores = mutableMapOf<Int, MutableMap<String, CustomWebView>>()

    fun get(tabId: Int, key: String, context: Context): CustomWebView {
        val store = stores.getOrPut(tabId) { mutableMapOf() }
        // A view is created only when the key is absent, so the context passed on later calls is
        // ignored.
        return store.getOrPut(key) {
            CustomWebView(context).apply {
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    loadsImagesAutomatically = true
                    useWideViewPort = true
                    loadWithOverviewMode = true
                }
                val bridge = AndroidNativeBridgeInterface()
                addJavascriptInterface(bridge, "AndroidNativeBridge")
                // The bridge is kept as the view's tag so callers can reach the same instance
                // registered with JavaScript.
                tag = bridge
            }
        }
    }

    fun remove(tabId: Int, key: String) {
        stores[tabId]?.remove(key)?.apply {
            stopLoading();
            clearHistory();
            removeAllViews();
            destroy()
        };
    }
    fun clearTab(tabId: Int) {
        stores[tabId]?.values?.forEach {
            it.apply {
                stopLoading(); clearHistory(); removeAllViews(); destroy()
            }
        }
        // The tab entry goes only after each of its views is destroyed; an unknown tab id does
        // nothing.
        stores.remove(tabId)
    }
}
