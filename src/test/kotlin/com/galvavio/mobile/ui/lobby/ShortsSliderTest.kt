/*
 * Starts the home page, scrolls to the shorts slider and waits for its first short's text and for
 * a player loading short-1.m3u8, which must be muted. A tap on that short has to navigate to
 * feedFromHpFragment with arguments holding the feed URL and all three short ids. Going back, the
 * test waits until no FeedFragment is left among the navigation host's screens.
 */
package com.galvavio.mobile.ui.lobby

import android.view.View
import android.view.ViewGroup
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.viewWithText
import com.galvavio.mobile.ui.lobby.models.ui.ShortsComponentUi
import com.galvavio.mobile.ui.shorts.FeedFragment
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The shorts slider: shows its shorts, plays the snapped one muted in its own player, and a tap
 * opens the shorts feed (feedFromHpFragment) with the slider's items.
 */
@RunWith(RobolectricTestRunner::class)
class ShortsSliderTest {

    @Test
    fun sliderShowsShortsAutoplaysTheSnappedOneAndOpensTheFeed() {
        val home = HomePageDriver.start()
        val slider = home.holderOf { it is ShortsComponentUi }.itemView
        awaitTrue { viewWithText(slider, "Short 1") != null }

        var player: KsPlayerView? = null
        awaitTrue {
            // runCatching counts a player whose play item can't be read yet as no match, so the
            // wait keeps polling.
            player = players(slider).firstOrNull { runCatching { it.ksPlayItem.url }.getOrNull()?.endsWith("/short-1.m3u8") == true }
            player != null
        }
        assertTrue(player!!.ksPlayItem.mute)

        // tap climbs from the title to the nearest clickable ancestor and idles the looper
        // afterwards.
        tap(viewWithText(slider, "Short 1")!!)
        awaitTrue { home.navController.currentDestination?.id == R.id.feedFromHpFragment }
        val args = home.navController.currentBackStackEntry!!.arguments!!
        assertTrue(args.getString("feedUrl")!!.endsWith("/ks/feed.json"))
        val feedItems = args.getString("feedItems")!!
        // Each id is its own failure message, so a missing short is named.
        listOf("short-1", "short-2", "short-3").forEach { assertTrue(it, feedItems.contains(it)) }

        // Back to the home page: the feed ends, with its deep-link collector (it would outlive the test).
        home.navController.popBackStack()
        // awaitWithClock moves the main looper in 10 ms steps with real sleeps, failing after 20
        // seconds.
        awaitWithClock { home.screens.fragments.none { it is FeedFragment } }
    }

    /**
     * This is a depth-first collection of every KsPlayerView under root, in child order. It does
     * not search below a player view.
     */
    private fun players(root: View): List<KsPlayerView> = when (root) {
        is KsPlayerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { players(root.getChildAt(it)) }
        else -> emptyList()
    }
}
