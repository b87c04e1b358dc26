/*
 * Keeps a pool of WebViews keyed by URL, each lent to one owner at a time. Checkout reuses an idle
 * WebView for the same URL or creates one. Checkin and releaseOwner detach the callbacks and
 * return entries to idle. Trimming then destroys the least recently used idle entries beyond four.
 * The three entry methods are synchronized on this object.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

private const val MAX_IDLE_ENTRIES = 4
private const val JS_INTERFACE = "AndroidDropdown"

internal object EmbedWebViewCache {
    private val entries = mutableListOf<CachedEmbed>()

    @Synchronized
    internal fun checkout(context: Context, url: String, owner: Any): CachedEmbed {
        // Only an idle entry with the same URL is reused; a new WebView is built with the
        // application context so it does not hold on to an Activity.
        val entry = entries.find { it.url == url && it.owner == null }
            ?: create(context.applicationContext, url).also { entries.add(it) }
        // A page whose main frame failed to load is reloaded before it is lent out again.
        if (entry.client.mainFrameFailed) {
            entry.client.mainFrameFailed = false
            entry.webView.loadUrl(url)
        }
        entry.owner = owner
        entry.lastUsedAt = System.nanoTime()
        return entry
    }

    @Synchronized
    internal fun checkin(entry: CachedEmbed, owner: Any) {
        // Owners are compared by identity; a checkin from a holder that no longer owns the entry,
        // for example after releaseOwner already returned it, is ignored.
        if (entry.owner !== owner) return
        detach(entry)
        entry.owner = null
        entry.lastUsedAt = System.nanoTime()
        trimIdleEntries()
    }

    @Synchronized
    internal fun releaseOwner(owner: Any) {
        entries.filter { it.owner === owner }.forEach {
            detach(it)
            it.owner = null
            it.lastUsedAt = System.nanoTime()
        }
        trimIdleEntries()
    }

    private fun create(context: Context, url: String): CachedEmbed {
        val bridge = EmbedDropdownBridge()
        val client = EmbedWebViewClient()
        val webView = WebView(context)
        with(webView.settings) {
            textZoom = 100
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            javaScriptEnabled = true
            allowFileAccess = false
            allowContentAccess = false
        }
        // Registers the bridge under the name the injected script calls; JavaScript must be
        // enabled for that script to run.
        webView.addJavascriptInterface(bridge, JS_INTERFACE)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = client
        webView.loadUrl(url)
        return CachedEmbed(webView, bridge, client, url)
    }

    private fun detach(entry: CachedEmbed) {
        entry.bridge.onActiveChanged = null
        entry.client.clearCallbacks()
        entry.webView.setOnTouchListener(null)
        (entry.webView.parent as? ViewGroup)?.removeView(entry.webView)
    }

    // Destroys the least recently used idle entries beyond the idle limit.
    private fun trimIdleEntries() {
        // Only idle entries are counted, so entries in use are never destroyed: with six idle
        // ones, overflow is 2 and the two oldest are removed.
        val idle = entries.filter { it.owner == null }.sortedBy { it.lastUsedAt }
        val overflow = idle.size - MAX_IDLE_ENTRIES
        if (overflow > 0) {
            idle.take(overflow).forEach { entry ->
                entries.remove(entry)
                destroy(entry)
            }
        }
    }

    private fun destroy(entry: CachedEmbed) {
        detach(entry)
        entry.webView.removeJavascriptInterface(JS_INTERFACE)
        entry.webView.stopLoading()
        entry.webView.destroy()
    }

    internal fun dropdownJs(): String = """
        (function() {
          if (window.__n12DropdownBridgeInstalled) return;
          window.__n12DropdownBridgeInstalled = true;
          function isDropdown(el) {
            return el && (el.closest('select') || el.closest('[role=listbox]') || el.closest('.dropdown') || el.closest('.dropdown-menu'));
          }
          document.addEventListener('touchstart', function(e) {
            if (isDropdown(e.target)) AndroidDropdown.setDropdownActive(true);
          }, {passive:true});
          document.addEventListener('touchend', function() {
            AndroidDropdown.setDropdownActive(false);
          }, {passive:true});
        })();
    """.trimIndent()
}
