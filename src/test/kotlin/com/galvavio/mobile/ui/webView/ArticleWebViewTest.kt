/*
 * Starts the app through AppTestStart, opens the hero teaser from the home list and then drives
 * the article page's JavaScript bridge straight from Kotlin, with no page script involved. Every
 * check reads what AppTestStart.server recorded or what Robolectric's shadows captured, so the
 * test depends on the order of steps: the WebView must exist before its bridge is fetched.
 */
package com.galvavio.mobile.ui.webView

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.AppTestStart.server
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.programs.TabsTest.Companion.destination
import com.galvavio.mobile.ui.programs.TabsTest.Companion.shown
import com.galvavio.mobile.ui.programs.TabsTest.Companion.textView
import com.galvavio.mobile.ui.webView.controllers.AndroidNativeBridgeInterface
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The article web view: a home page teaser's article URL loads in a WebView
 * with the AndroidNativeBridge; the page's domoReportBridge page view is reported once, however
 * often the page sends it, and the page's openUrl opens the link outside the app.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleWebViewTest {

    @Test
    fun teaserArticleLoadsWithBridgeReportsPageViewOnceAndRoutesOpenUrl() {
        val activity = AppTestStart.start()
        // The list fills in asynchronously, so the teaser title must be on screen before its row
        // can be looked up.
        awaitTrue { shown(activity, "Stand-in hero story") }
        var row: View = textView(activity, "Stand-in hero story")
        // Climbs from the title text to the list's item view, the view the click is made on; if
        // the text were not inside a RecyclerView the climb would reach the root and the cast
        // would throw.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // findWebView throws while the screen has no WebView yet, so runCatching turns that into
        // "not yet" instead of failing the wait.
        awaitTrue { destination(activity) == R.id.webViewFragment && runCatching { findWebView(activity.findViewById(R.id.nav_host)) }.isSuccess }

        val webView = findWebView(activity.findViewById(R.id.nav_host))
        assertEquals("${server.baseUrl}/app/article/hero-1.html", shadowOf(webView).lastLoadedUrl)
        // The page reaches native code under this name, so the test calls the same object the page
        // would.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidNativeBridge") as AndroidNativeBridgeInterface

        // Counts only page views for hero-1, so page views sent by other screens do not affect the
        // count.
        fun articlePageViews() = server.requestsTo("/ks/events/page_view").count { JSONObject(it.body).optString("item_id") == "hero-1" }
        val pageView = """{"event_type":"page_view","item_id":"hero-1","channel_id":"news","channel_depth":2,"content_type":"article","page_url":"${server.baseUrl}/app/article/hero-1.html"}"""
        // The page calls the bridge on a JavaScript thread, here twice.
        thread { bridge.domoReportBridge(pageView) }.join()
        awaitTrue { articlePageViews() == 1 }
        thread { bridge.domoReportBridge(pageView) }.join()
        // A second report cannot be waited for, so this gives it about 0.4 s of looper time and
        // sleep in which to appear.
        repeat(20) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        assertEquals(1, articlePageViews())

        val about = "${server.baseUrl}/app/article/about.html"
        thread { bridge.openUrl(about) }.join()
        // The link is started outside the activity, so it is recorded on the application's shadow.
        awaitTrue { shadowOf(AppTestStart.app).nextStartedActivity?.dataString == about }
    }

    /**
     * Depth-first search: children that are neither a ViewGroup nor a WebView become null and are
     * skipped, a subtree without a WebView throws and runCatching turns that into null, and if no
     * child yields one firstNotNullOf throws NoSuchElementException.
     */
    private fun findWebView(v: View): WebView =
        if (v is WebView) v else (0 until (v as ViewGroup).childCount).firstNotNullOf { i ->
            (v.getChildAt(i) as? ViewGroup ?: v.getChildAt(i) as? WebView)?.let { runCatching { findWebView(it) }.getOrNull() }
        }
}
