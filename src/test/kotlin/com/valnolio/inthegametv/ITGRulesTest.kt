package com.valnolio.inthegametv

import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter
import com.valnolio.inthegametv.integration.ITGMedia3LeanbackPlayerAdapter
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The rules the jobs rest on: player events to delegate calls, the 401/403 retry, key routing. */
@RunWith(RobolectricTestRunner::class)
class ITGRulesTest {

    /**
     * A getter rather than a stored field, so each read goes through ItgTestStart's lazy server,
     * which is started on first use.
     */
    private val server get() = ItgTestStart.server

    @Test
    fun playerEventsBecomeDelegateCallsUntilThePlayerIsReleased() {
        // Each delegate call is recorded as a string holding its time, plus playWhenReady for a
        // pause, so both the order and the arguments can be checked.
        val calls = mutableListOf<String>()
        val adapter = ITGMedia3LeanbackPlayerAdapter(FrameLayout(RuntimeEnvironment.getApplication()))
        val delegate = object : ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {
            override fun videoPlaying(time: Long, initiatedBySDK: Boolean) { calls += "playing $time" }
            override fun videoPaused(time: Long, initiatedBySDK: Boolean, playWhenReady: Boolean) { calls += "paused $time $playWhenReady" }
            override fun videoSought(time: Long, initiatedBySDK: Boolean) { calls += "sought $time" }
            override fun onControlsVisibilityChanged(visible: Boolean) {}
        }
        // The adapter gets only a WeakReference, so the local val is what keeps the delegate
        // reachable for the whole test.
        adapter.delegate = WeakReference(delegate)
        val player = TestPlayer()
        adapter.onPlayerReady(player)
        // TestPlayer tells its listeners about changes on the main looper, so idle() must run
        // after each action before the call shows up in calls.
        player.play()
        shadowOf(Looper.getMainLooper()).idle()
        // The position is 0 because nothing has sought yet.
        assertTrue(calls.toString(), "playing 0" in calls)
        player.seekTo(5_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(calls.toString(), "sought 5000" in calls)
        player.pause()
        shadowOf(Looper.getMainLooper()).idle()
        // The pause keeps the 5000 ms position from the earlier seek and reports playWhenReady as
        // false, since handleSetPlayWhenReady stored false.
        assertEquals("paused 5000 false", calls.last())

        // Clearing after the release means any entry that appears later could only come from a
        // call made after release, which the empty check rules out.
        adapter.onPlayerReleased()
        calls.clear()
        player.play()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(calls.isEmpty())
    }

    /** Calls through the authorized client from an OkHttp-like worker thread (the log-in reads the database). */
    private fun call(url: String) =
        thread { NetworkManager.authClient.newCall(Request.Builder().url(url).build()).execute().close() }.join()

    @Test
    fun aRejectedCallLogsInAgainAndRetriesOnceWithTheNewToken() {
        // ensure() sets up DI and the account and channel before the authorized client is used.
        ItgTestStart.ensure()
        server.requests.clear()
        server.answers.clear()
        val url = "${server.baseUrl}/itg-top/private"
        // Requests are cleared on each pass, so the counts are per status: one rejected call plus
        // one retry, one user init, and the new token on the retried call.
        for (status in listOf(401, 403)) {
            server.requests.clear()
            server.answers["/itg-top/private"] = StubServer.Answer(status, "{}")
            call(url)
            val calls = server.requestsTo("/itg-top/private")
            assertEquals(2, calls.size)
            assertEquals(1, server.requestsTo("/itg/api/v2/user/init").size)
            assertEquals("Bearer token-1", calls[1].headers["authorization"])
        }
        // Clearing the answers stops later tests that share the server from being rejected on this
        // path.
        server.answers.clear()
    }

    @Test
    fun keysGoToTheFlexiOnlyWhileItCanTakeThem() {
        server.answers.clear()
        // start() returns only once the component has reported "loaded".
        val host = ItgHost().start()
        val overlay = host.overlay
        val left = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Nothing shows: every key goes on to the host.
        assertFalse(overlay.handleKeyEventIfNeeded(left))
        assertFalse(overlay.handleKeyEventIfNeeded(back))
        // A closable flexi that takes no focus: a key goes on to the host and closes the flexi.
        overlay.injectFlexi(
            """{"id": "f-1", "name": "Label", "general": {"id": "g-1", "duration": "00:00:30", "closable": true},
            "items": [{"id": "t", "type": "label", "value": "Hi", "rect": {"x": "5%", "y": "5%", "width": "50%", "height": "10%"}}]}"""
        )
        // The test waits until the flexi has been presented and the interaction controller sees a
        // closable activity, or the key below would not reach it.
        awaitMain { host.count("present") == 1 && overlay.interactionController.anyClosableActivity }
        // A key still goes on to the host (false), and as a side effect the closable flexi ends,
        // which the next wait checks.
        assertFalse(overlay.handleKeyEventIfNeeded(left))
        awaitMain { host.count("end") == 1 }
        // In compose mode back goes to the flexi.
        assertFalse(overlay.handleKeyEventIfNeeded(back, isComposeUIMode = true))
        // stop() keeps the main looper running briefly so coroutines queued there can finish
        // before Robolectric drops the queue.
        host.stop()
    }
}
