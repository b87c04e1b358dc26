package com.galvavio.mobile.ui.routing

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The full-screen player the live button opens: kscore fetches the item's playlist from the
 * stand-in, the pre-roll fails through the IMA stand-in and the content plays, with its ad and play
 * reports; the app's controls pause and resume it, share its link, take it to picture-in-picture
 * and close it.
 */
@RunWith(RobolectricTestRunner::class)
class FullScreenPlayerTest {


    @Test
    fun liveButtonPlaysFullScreenAfterPrerollFailsWithControls() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        val ads = server.requestsTo("/ks/events/ads").size
        val plays = server.requestsTo("/ks/events/play").size

        awaitTrue { home.list.findViewById<View>(R.id.live)?.isShown == true }
        tap(home.list.findViewById<View>(R.id.live)!!)
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        var player: KsPlayerView? = null
        awaitTrue { player = find(content) { it is KsPlayerView && runCatching { it.ksPlayItem.videoVcmId }.getOrNull() == "live-stub-1" } as KsPlayerView?; player != null }
        assertTrue(server.requestsTo("/ks/player/playlist.txt").any { it.query.orEmpty().contains("vcmid=live-stub-1") })

        // No pre-roll (the ad stand-in fails it): reported, and the content plays.
        awaitWithClock { server.requestsTo("/ks/events/ads").size > ads }
        assertEquals("error", home.awaitPost("/ks/events/ads", "error", ads).getString("action"))
        awaitWithClock { player!!.isPlaying }
        awaitWithClock { server.requestsTo("/ks/events/play").size > plays }

        // The app's controls for the item: pause and play again.
        val controls = find(player!!) { it is KsPlayerControlsView }!!
        tap(controls.findViewById<View>(R.id.play_pause_btn)!!)
        assertFalse(player!!.isPlaying)
        tap(controls.findViewById<View>(R.id.play_pause_btn)!!)
        awaitWithClock { player!!.isPlaying }

        // Share hands the item's link to a chooser; PiP takes the activity into picture-in-picture.
        tap(controls.findViewById<View>(R.id.share_btn)!!)
        val share = shadowOf(home.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        tap(controls.findViewById<View>(R.id.pip_button)!!)
        assertTrue(home.activity.isInPictureInPictureMode)

        // Close takes the player away and the home page is shown again.
        tap(controls.findViewById<View>(R.id.close_btn)!!)
        assertTrue(find(content) { it === player } == null)
        assertEquals(R.id.homePageFragment, home.navController.currentDestination?.id)
    }

    private fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }
}
