package app.jsbridge

import android.webkit.WebView

import com.telnotra.dmpclient.api.jsbridge.JSBridge
import com.telnotra.dmpclient.api.jsbridge.JSInterface

import app.prefs.UserDataStorage

import kotlinx.coroutines.runBlocking

/**
 * Keeps track of the [WebView] instances that have been enhanced with the DMP
 * JavaScript bridge.
 *
 * The registry is responsible for (un)wiring the [android.webkit.WebView.addJavascriptInterface]
 * bridge and clears the stored category when a view is unregistered.
 */
class JsBridgeRegistry(
    private val jsInterface: JSInterface,
    private val categoryStorage: UserDataStorage<String?>,
) : JSBridge {

    private val registeredViews = mutableSetOf<WebView>()

    override fun registerWebView(view: WebView) {
        if (registeredViews.contains(view)) {
            return
        }

        view.settings.javaScriptEnabled = true
        view.addJavascriptInterface(jsInterface, "SFPDMP")
        registeredViews.add(view)
    }

    override fun unregisterWebView(view: WebView) {
        if (registeredViews.remove(view)) {
            view.removeJavascriptInterface("SFPDMP")
            runBlocking {
                categoryStorage.saveUserData(null)
            }
        }
    }

}
