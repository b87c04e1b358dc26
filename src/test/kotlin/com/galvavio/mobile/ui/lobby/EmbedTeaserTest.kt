package com.galvavio.mobile.ui.lobby

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The embed teaser: its URL loads in a JavaScript web view from the pool, with the AndroidDropdown
 * bridge; a touch on a page dropdown keeps the list from taking the drag; coming back to the home
 * page reuses the pooled web view.
 */
@RunWith(RobolectricTestRunner::class)
class EmbedTeaserTest {

    @Test
    fun embedLoadsInPooledWebViewWithDropdownBridge() {
        val home = HomePageDriver.start()
        val webView = embedWebView(home)
        val shadow = shadowOf(webView)
        assertEquals("${AppTestStart.server.baseUrl}/app/home/embed/embed-1.html", shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Once loaded, the page gets the script that reports dropdown touches to the bridge.
        shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        assertTrue(shadow.lastEvaluatedJavascript.contains("AndroidDropdown.setDropdownActive"))
        val bridge = shadow.getJavascriptInterface("AndroidDropdown")
        bridge.javaClass.getMethod("setDropdownActive", Boolean::class.javaPrimitiveType).invoke(bridge, true)
        val now = SystemClock.uptimeMillis()
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(shadowOf(webView.parent as ViewGroup).disallowInterceptTouchEvent)

        // Away and back: the same web view comes out of the pool.
        home.navController.navigate(R.id.developerModeFragment)
        awaitTrue { home.navController.currentDestination?.id == R.id.developerModeFragment }
        home.navController.popBackStack()
        awaitTrue { runCatching { home.fragment.hpAdapter.itemCount > 0 }.getOrDefault(false) }
        assertSame(webView, embedWebView(home))
    }

    private fun embedWebView(home: HomePageDriver): WebView {
        val holder = home.holderOf { it is EmbedTeaserUi }.itemView
        return findView(holder) { it is WebView } as WebView
    }
}
