package com.galvavio.mobile.ui.lobby

import android.view.View
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.advertising.InterstitialStatus
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragment
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.NoFill
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * Lobby ads: the in-feed banner and the sticky banner are requested with the units and custom
 * params of the home-page answer; on no fill the slots collapse and the in-feed one is reported;
 * the preloaded interstitial, not filled, is not shown over the home page.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    @Test
    fun bannersRequestedFromThePageCollapseOnNoFillAndAreReported() {
        val server = AppTestStart.server
        // The same main config with the sticky banner switched on.
        server.answers["/app/main_config.json"] = StubServer.Answer(200, File("stubs/server/app/main_config.json").readText()
            .replace("{{BASE}}", server.baseUrl).replace("\"isStickyBannerEnabled\": false", "\"isStickyBannerEnabled\": true"))
        val before = NoFill.requests.size
        val home = HomePageDriver.start()

        // In-feed banner: its unit, the page's custom params; no fill collapses the slot.
        val slot = home.holderOf { it is BannerAdUi }.itemView
        awaitTrue { slot.visibility == View.GONE }
        assertEquals(0, slot.layoutParams.height)
        fun requestFor(unit: String): BannerAdRequest {
            var request: BannerAdRequest? = null
            awaitTrue { request = NoFill.requests.drop(before).filterIsInstance<BannerAdRequest>().firstOrNull { it.adUnitId == unit }; request != null }
            return request!!
        }
        val feed = requestFor("/stub/app/hp_box_1")
        assertEquals("home", feed.customTargeting.getString("section"))
        assertTrue(feed.customTargeting.getString("ad_id")!!.isNotBlank())

        // Sticky banner: the page's unit with the app's banner suffix; hidden after no fill.
        val sticky = requestFor("/stub/app/hp/app_banner")
        assertEquals("home", sticky.customTargeting.getString("section"))
        awaitTrue { !home.fragment.stickyBannerAdReady }
        assertEquals(View.GONE, home.fragment._binding!!.stickyBannerContainer.visibility)

        // The in-feed no-fill is reported as a display-ad event with its unit and error.
        val report = home.awaitPost("/ks/events/ads", "hp_box_1")
        assertEquals("/stub/app/hp_box_1", report.getString("ad_unit_name"))
        assertTrue(report.getString("error_message").isNotBlank())

        // Interstitial: the preload of the configured unit found no ad, so none covers the page.
        val interstitial = InterstitialManager.getInstance().interstitialStateLiveData.value!!
        assertEquals(InterstitialStatus.NO_AD, interstitial.status)
        assertFalse(InterstitialManager.getInstance().hasInterstitialReady())
        assertFalse(home.fragment.isInterstitialActive)

        // Away and back: the new home page's sticky banner asks for the same unit again.
        val reloads = NoFill.requests.size
        home.navController.navigate(R.id.developerModeFragment)
        awaitTrue { home.screens.fragments.none { it is HomePageFragment } }
        home.navController.popBackStack()
        awaitTrue { NoFill.requests.drop(reloads).filterIsInstance<BannerAdRequest>().any { it.adUnitId.endsWith("app_banner") } }
        assertEquals(sticky.adUnitId, NoFill.requests.drop(reloads).filterIsInstance<BannerAdRequest>().first { it.adUnitId.endsWith("app_banner") }.adUnitId)
    }
}
