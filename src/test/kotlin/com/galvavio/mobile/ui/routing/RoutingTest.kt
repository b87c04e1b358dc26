package com.galvavio.mobile.ui.routing

import android.app.ActivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitPlayer
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.viewWithText
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * Home page clicks reach their screens through RoutingManager, each with its click report: a
 * teaser and a linked item open the article in the web view, an embed's link tap likewise, and the
 * header's live button plays the live video full screen. A full-screen item's overlay loads its
 * channel from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RoutingTest {

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    @Test
    fun homePageClicksReachTheirScreensWithClickReports() {
        val home = HomePageDriver.start()
        val base = AppTestStart.server.baseUrl
        val clicks = AppTestStart.server.requestsTo("/ks/events/click").size

        // A teaser: the hero's own click opens its article and reports the click.
        val hero = home.holderOf { it is MainItemNewsUi }
        tap(viewWithText(hero.itemView, "Stand-in hero story")!!)
        assertArticle(home, "$base/app/article/hero-1.html")
        assertEquals("hero-1", home.awaitPost("/ks/events/click", "hero-1", clicks).getString("clicked_item_id"))
        backHome(home)

        // A linked item of the hero opens its own article.
        tap(viewWithText(home.holderOf { it is MainItemNewsUi }.itemView, "First linked story")!!)
        assertArticle(home, "$base/app/article/linked-1.html")
        backHome(home)

        // A link tapped inside an embed goes to the app, not to the embed's web view.
        val embed = home.holderOf { it is EmbedTeaserUi }.itemView
        val webView = findView(embed) { it is WebView } as WebView
        val shadow = shadowOf(webView)
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "$base/app/article/embed-link-1.html"))
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, request("$base/app/article/embed-link-1.html")))
        assertArticle(home, "$base/app/article/embed-link-1.html")
        home.awaitPost("/ks/events/click", "embed-1", clicks)
        backHome(home)

        // The live button plays the header's live video in a full-screen player.
        home.list.scrollToPosition(0)
        awaitTrue { home.list.findViewById<View>(R.id.live)?.isShown == true }
        tap(home.list.findViewById<View>(R.id.live)!!)
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        awaitPlayer(content, "live-stub-1")
        home.awaitPost("/ks/events/click", "live-stub-1", clicks)
    }

    @Test
    fun fullScreenItemLoadsItsOverlayChannelFromTheStandIn() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        // The overlay's device check reads the total memory: 4 GB is no weak device.
        shadowOf(home.activity.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 2L shl 30 })
        home.playFullScreen("itg-vod-1", "vod", "${server.baseUrl}/ks/shorts/short.wav", hasAds = true)
        // The overlay on the player asks the stand-in for its user, the account's channels and
        // the item's channel schedule.
        awaitWithClock { server.requestsTo("/itg/api/v2/schedule").any { "slugs=itg-vod-1" in it.query.orEmpty() } }
        assertTrue(server.requestsTo("/itg/api/v2/user/init").any { "accountId=itg-stub-key" in it.query.orEmpty() })
        assertTrue(server.requestsTo("/itg/settings/channels/itg-stub-key__test.json").isNotEmpty())
    }

    private fun assertArticle(home: HomePageDriver, url: String) {
        awaitTrue { home.navController.currentDestination?.id == R.id.webViewFragment }
        assertEquals(url, home.navController.currentBackStackEntry!!.arguments!!.getString("url"))
    }

    private fun backHome(home: HomePageDriver) {
        home.navController.popBackStack()
        awaitTrue { home.navController.currentDestination?.id == R.id.homePageFragment && runCatching { home.fragment.hpAdapter.itemCount > 0 }.getOrDefault(false) }
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
