package com.galvavio.mobile.ui.shorts

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.server
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.feed.FeedItemVH
import com.galvavio.mobile.ui.viewmodel.MainViewModel
import com.jalnovan.kscore.feed.view.ReadMoreClickableTextView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The shorts feed tab over the stand-in feed (stubs/server/ks/feed.json): the first short plays
 * and, as it ends, the feed moves on; mute follows MainViewModel.isMute; share
 * and the external link start their intents; the feed ad slot asks the ad stand-in, which reports
 * no fill. Under Robolectric the player decodes nothing, so a short plays to its end at once.
 */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    /** Waits (up to 20 s) for [done], letting the main looper and its clock run meanwhile. */
    private fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @After
    fun clearAnswers() = server.answers.clear()

    private fun screens(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager

    /** Opens the feed tab and returns its resumed screen. */
    private fun openFeed(activity: MainActivity): FeedFragment {
        activity.bottomNavigationView.selectedItemId = R.id.feedFragment
        var feed: FeedFragment? = null
        awaitTrue { feed = screens(activity).fragments.firstOrNull { it is FeedFragment } as FeedFragment?; feed?.isResumed == true }
        return feed!!
    }

    /** Back to the home tab: the feed ends, with its deep-link collector (it would outlive the test). */
    private fun leaveFeed(activity: MainActivity) {
        activity.bottomNavigationView.selectedItemId = R.id.homePageFragment
        awaitTrue { screens(activity).fragments.none { it is FeedFragment } }
    }

    /** Whether the player sent a play report for the short [vcmId] (its media URL names it). */
    private fun played(vcmId: String) =
        server.requestsTo("/ks/events/play").any { it.body.contains("short.wav?id=$vcmId\"") }

    /** How many play reports carry the user's [action]. */
    private fun userReports(action: String) = server.requestsTo("/ks/events/play")
        .count { it.body.contains("\"action\":\"$action\"") && it.body.contains("\"reason\":\"user\"") }

    private fun nextStarted(activity: MainActivity): Intent {
        var next: Intent? = null
        awaitTrue { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun feedTabPlaysShortsSwipesMutesSharesAndOpensLinks() {
        val activity = AppTestStart.start()
        val fragment = openFeed(activity)
        val list = fragment.binding.feedRecyclerView
        val selected = mutableListOf<Int>()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Posted: listeners hear the change last-added first, so the feed's own listener
                // has not yet set the selection.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) recyclerView.post { selected += fragment.viewModel.selectedPosition }
            }
        })

        // The feed shows the stand-in shorts in order; the first one plays, and when it ends the
        // feed moves on to the second, which plays in turn.
        awaitTrue { fragment.viewModel.adapter.currentList.size == 6 }
        assertEquals((1..6).map { "short-$it" }, fragment.viewModel.adapter.currentList.map { it.vcmId })
        awaitTrue { played("short-1") }
        awaitTrue { played("short-2") }
        awaitTrue { 1 in selected }

        // Mute mirrors MainViewModel.isMute, both ways, on the short on screen.
        fun current() = fragment.currentVH as? FeedItemVH
        awaitTrue { current() != null }
        val main = ViewModelProvider(activity)[MainViewModel::class.java]
        assertEquals(false, main.isMute.value)
        current()!!.itemView.findViewById<View>(R.id.mute_unmute).performClick()
        awaitTrue { main.isMute.value == true && current()?.ksplayItem?.mute == true }
        main.isMute.value = false
        awaitTrue { current()?.ksplayItem?.mute == false }
        // The tap is reported as the user's mute.
        awaitTrue { userReports("mute") == 1 }

        // Share offers the short's share URL through a chooser.
        val shown = current()!!
        val id = shown.feedItem!!.vcmId
        shadowOf(activity).clearNextStartedActivities()
        shown.itemView.findViewById<View>(R.id.share).performClick()
        val chooser = nextStarted(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(server.baseUrl + "/app/shorts/$id", send.getStringExtra(Intent.EXTRA_TEXT))

        // The external link button opens the link (a custom tab: a VIEW intent for the URL).
        shadowOf(activity).clearNextStartedActivities()
        val link = shown.itemView.findViewById<View>(R.id.externalUrl)
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        val view = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.baseUrl + "/app/article/$id", view.dataString)

        // The ad slot asks the ad stand-in for the feed's ad unit; its no-fill is reported.
        awaitTrue { server.requests.any { it.body.contains("stub\\/shorts\\/shorts_feed") || it.body.contains("stub/shorts/shorts_feed") } }

        // The unmute that followed MainViewModel, after the tap, was not reported as the user's.
        assertEquals(0, userReports("unmute"))

        println("Feed selections: $selected")

        leaveFeed(activity)
    }

    @Test
    fun feedItemShowsADescriptionThatFitsItsLineWhole() {
        val activity = AppTestStart.start()
        val feed = openFeed(activity)
        awaitTrue { feed.currentVH is FeedItemVH }
        val shown = feed.currentVH as FeedItemVH
        val full = shown.feedItem!!.description
        val description = shown.itemView.findViewById<ReadMoreClickableTextView>(R.id.description)

        // The description fits its one line: it shows whole, with no read-more link to tap.
        awaitTrue { description.isLaidOut }
        ShadowLooper.idleMainLooper()
        assertEquals(full, description.text.toString())
        assertFalse(description.isExpendable())

        leaveFeed(activity)
    }

    @Test
    fun feedItemShowsAShortDescriptionWithItsLink() {
        // A feed of one short whose two-letter description carries its link (stubs/server/ks/feed-short.json).
        server.answers["/ks/feed.json"] = StubServer.Answer(200, File("stubs/server/ks/feed-short.json").readText().replace("{{BASE}}", server.baseUrl))
        val activity = AppTestStart.start()
        val feed = openFeed(activity)
        awaitTrue { feed.currentVH is FeedItemVH }
        val description = (feed.currentVH as FeedItemVH).itemView.findViewById<ReadMoreClickableTextView>(R.id.description)

        // Collapsed: the description and the read-more link; a tap adds the link under it.
        awaitTrue { description.isLaidOut }
        ShadowLooper.idleMainLooper()
        assertEquals("Hi... \u05e2\u05d5\u05d3", description.text.toString())
        description.performClick()
        assertEquals("Hi\nRead more\n \u05e4\u05d7\u05d5\u05ea", description.text.toString())

        leaveFeed(activity)
    }
}
