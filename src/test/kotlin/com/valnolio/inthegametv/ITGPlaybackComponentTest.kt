/*
 * Drives ITGPlaybackComponent through ItgHost, in an activity with a Media3 player, against the
 * server's ITG endpoints. It checks what the host sees: the channel load and its requests, and
 * flexis shown by clock, pause, live event and the host API. It also covers blocking and muting,
 * key handling, requests from a flexi to the player and activity, saved state, reinflation and
 * analytics events. Each test starts its own host, which @After stops. Settings, the session block
 * and the server's recorded requests and answers are reset first, so all counts start from zero.
 */
package com.valnolio.inthegametv

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetAllBlockedForSession
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.itg.ITGSavedState
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer

/** The host's jobs, each through ITGPlaybackComponent in an activity with a Media3 player. */
@RunWith(RobolectricTestRunner::class)
class ITGPlaybackComponentTest {

    /**
     * A getter, so each use reaches ItgTestStart's shared server.
     */
    private val server get() = ItgTestStart.server
    /**
     * A 30-second, closable flexi with one label item, placed in percentages of the video.
     */
    private val label = """{"id": "flexi-host-1", "name": "Host flexi", "general": {"id": "g-1", "duration": "00:00:30", "closable": true},
        "items": [{"id": "title", "type": "label", "value": "Hello", "rect": {"x": "5%", "y": "5%", "width": "50%", "height": "10%"}}]}"""
    /**
     * The same flexi with its item typed as a button, which the D-pad test needs as a focusable
     * interaction.
     */
    private val button = label.replace("\"type\": \"label\"", "\"type\": \"button\"")

    private var host: ItgHost? = null
    /**
     * The live-events payload from the file; one test sends it back with its first event doubled.
     */
    private val liveEvents = File("stubs/server/itg/storket/init").readText()

    @Before
    fun reset() {
        // A new user each time: no token, no mute.
        ITGSettings(ItgTestStart.ensure()).run { clearAll(); setMuteItg(false) }
        // Clears any block left by an earlier test, so flexis can show.
        UseCaseModule.setAllBlockedForSession(SetAllBlockedForSession.Param(false, false))
        // Recorded requests are cleared as well as answers, so the counts asserted below cover
        // this test alone.
        server.requests.clear()
        server.answers.clear()
    }

    @After
    fun stop() {
        host?.stop()
    }

    private fun startHost(enableLogs: Boolean = false) = ItgHost(enableLogs).also { host = it }.start()

    /**
     * Each analytics post body as a string, so event names can be matched in its JSON.
     */
    private fun analyticsTypes() = server.requestsTo("/itg/api/v2/analytics").map { it.body }

    @Test
    fun loadsTheChannelAndReportsItToTheHost() {
        val host = startHost()
        // One start makes exactly one user init request and one schedule request.
        assertEquals(1, server.requestsTo("/itg/api/v2/user/init").size)
        assertEquals(1, server.requestsTo("/itg/api/v2/schedule").size)
        assertTrue("stream ${server.baseUrl}/itg/media/stream.m3u8" in host.component.events)
        assertTrue(host.overlay.isChannelInitialized)
    }

    @Test
    fun aClockDueAtAVideoTimeShowsItsFlexiWhenThePlayerReachesItAfterASeek() {
        val host = startHost()
        host.player.play()
        // At 0 s the clock at 12.5 s lies outside the 10 s preload window; the seek re-plans it.
        host.player.seekTo(11_000)
        awaitMain { host.count("present") == 1 }
        assertTrue(server.requestsTo("/itg/api/v2/creatives").isNotEmpty())
    }

    @Test
    fun aUserPauseShowsThePauseCreativeAndResumeClosesIt() {
        val host = startHost()
        host.player.play()
        // Waits until the clock sees playback, so the pause below is taken as a user pause.
        awaitMain { !host.overlay.clockController.isVideoPaused }
        host.player.pause()
        awaitMain { host.count("present") == 1 }
        host.player.play()
        awaitMain { host.count("end") == 1 }
    }

    @Test
    fun aLiveEventShowsItsFlexiOnce() {
        // The same injection arrives twice.
        val event = JSONObject(liveEvents).getJSONArray("events").getJSONObject(0)
        // The events array holds the same event twice, and the flexi must still present only once.
        server.answers["/itg/storket/init"] = StubServer.Answer(200, JSONObject(liveEvents).put("events", JSONArray().put(event).put(event)).toString())
        val host = startHost()
        awaitMain { host.count("present") == 1 }
        // One more second gives a duplicate time to show before the count is checked.
        val later = System.currentTimeMillis() + 1_000
        awaitMain { System.currentTimeMillis() > later }
        assertEquals(1, host.count("present"))
    }

    @Test
    fun theHostApiInjectsSchedulesBlocksAndMutes() {
        val host = startHost()
        val overlay = host.overlay
        // One flexi shows at a time: each is closed before the next comes.
        fun shows(count: Int) {
            awaitMain { host.count("present") == count }
            // Closing after each present keeps the present and end counts in step, one flexi at a
            // time.
            overlay.closeFlexi()
            awaitMain { host.count("end") == count }
        }
        overlay.injectFlexi(label)
        shows(1)
        // In URL form, the flexi list is fetched from the server.
        overlay.injectFlexi(URL("${server.baseUrl}/itg-top/flexis.json"))
        shows(2)
        overlay.injectFlexiById("flexi-promo-1")
        shows(3)
        // By id the creatives come from the environment's API, not from a fixed host.
        assertTrue(server.requestsTo("/itg/api/v2/creatives").any { "creativeIds=flexi-promo-1" in it.query!! })
        // Playback starts before scheduling, because the schedule is planned from the video
        // position.
        host.player.play()
        overlay.scheduleFlexi(listOf(label), 0.3)
        shows(4)

        // Blocking and muting reject what goes through the checks, as a flexi by id does.
        overlay.blockAll(true, false)
        // blockAll takes effect later, so its state is polled.
        awaitMain { overlay.isBlockedAll() }
        overlay.injectFlexiById("flexi-promo-1")
        // The noshow event carries the reason in the analytics body.
        awaitMain { analyticsTypes().any { "\"event\":\"noshow\"" in it && "ITG blocked" in it } }
        overlay.blockAll(false, false)
        overlay.mute(true)
        awaitMain { overlay.isMuted() && !overlay.isBlockedAll() }
        assertTrue(ITGSettings(host.context).getMuteItg())
        overlay.injectFlexiById("flexi-promo-1")
        awaitMain { analyticsTypes().any { "ITG muted" in it } }
        // Neither the blocked nor the muted inject presented, so the count stays at 4.
        assertEquals(4, host.count("present"))
    }

    @Test
    fun aScheduledFlexiThatHasShownIsNotShownAgainWhenTheHostSchedulesAnother() {
        val host = startHost()
        val overlay = host.overlay
        host.player.play()
        // The clock takes the play on its own thread; until then there is no position to plan from.
        awaitMain { overlay.clockController.lastKnowVideoTimeUpdate != 0L }
        overlay.scheduleFlexi(listOf(label), 0.3)
        awaitMain { host.count("present") == 1 }
        overlay.closeFlexi()
        awaitMain { host.count("end") == 1 }
        // A later flexi re-plans those still to come; the one already shown is not among them.
        overlay.scheduleFlexi(listOf(label), 30.0)
        // This pause gives the shown flexi time to present again if it had been re-planned.
        val later = System.currentTimeMillis() + 1_500
        awaitMain { System.currentTimeMillis() > later }
        assertEquals(1, host.count("present"))
    }

    @Test
    fun aFocusableFlexiTakesTheDpadAndBackClosesAClosableOne() {
        val host = startHost()
        val overlay = host.overlay
        // With nothing shown, the overlay does not consume D-pad keys.
        assertFalse(overlay.handleKeyEventIfNeeded(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)))
        overlay.injectFlexi(button)
        awaitMain { host.count("present") == 1 && overlay.anyFocusableInteraction }
        assertTrue(overlay.handleKeyEventIfNeeded(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)))
        // Back is consumed while a closable flexi shows and closes it; once it has ended, back
        // passes through.
        assertTrue(host.component.handleBackPressIfNeeded())
        awaitMain { host.count("end") == 1 }
        assertFalse(host.component.handleBackPressIfNeeded())
    }

    @Test
    fun requestsOfAFlexiReachTheHostAndThePlayer() {
        val host = startHost()
        val flexi = host.overlay.flexiController
        // The flexi asks from its own threads, as it does when it shows or closes.
        fun ask(block: suspend () -> Unit) = CoroutineScope(Dispatchers.IO).launch { block() }
        ask { flexi.onSoundChange(0.2f) }
        // The float set by the flexi is read back unchanged, so exact comparison holds.
        awaitMain { host.player.volume == 0.2f }
        ask { flexi.onSoundUndoChange() }
        awaitMain { host.player.volume == 1f }
        ask { flexi.onResize(FlexiVideoRect(null, "0%", "0%", "50%", "50%", 0.0, 0.0, 100.0, 50.0), false, 0) }
        awaitMain { "rect" in host.component.events }
        ask { flexi.onUndoResize(0) }
        awaitMain { "reset rect" in host.component.events }
        val shadowActivity = shadowOf(host.activity)
        ask { flexi.handleCustomUrl("http://example.test/page") }
        // peek leaves the intent queued, so nextStartedActivity below can still read it.
        awaitMain { shadowActivity.peekNextStartedActivity() != null }
        assertEquals("http://example.test/page", shadowActivity.nextStartedActivity.dataString)
        ask { flexi.handleCustomMessage("hello") }
        awaitMain { "deeplink hello" in host.component.events }
    }

    @Test
    fun savedStateKeepsTheScheduleAndOrientationReinflatesTheOverlay() {
        val host = startHost()
        val outState = Bundle()
        host.component.onSaveInstanceState(outState)
        // The saved-state key appears later, so it is polled.
        awaitMain { outState.containsKey("itgState") }
        @Suppress("DEPRECATION")
        val state = outState.getBundle("itgState")!!.getParcelable<ITGSavedState>(ITGOverlayView.ITG_STATE_KEY)!!
        assertEquals("channel-1", state.channelDetails!!.slug)

        // Stopping and restarting the activity reloads the channel, giving a second loaded event.
        host.activityController.pause().stop()
        awaitMain { host.overlay.configurationController.isStopped }
        host.activityController.start().resume()
        awaitMain { host.count("loaded") == 2 }
        // Restored from the saved schedule: no second schedule request.
        assertEquals(1, server.requestsTo("/itg/api/v2/schedule").size)

        host.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        val binding = host.overlay.binding
        val landscape = Configuration(host.overlay.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        }
        host.overlay.dispatchConfigurationChanged(landscape)
        // A new binding object means the overlay was inflated again for the new configuration.
        awaitMain { host.overlay.binding !== binding }
        // The flexi view is a new instance too.
        assertNotSame(binding.flexi, host.overlay.binding.flexi)
    }

    @Test
    fun openImpressionAndDeviceErrorEventsGoOut() {
        // With the host's logs on, each log event is written out as the JSON it is sent as.
        val host = startHost(enableLogs = true)
        awaitMain { analyticsTypes().any { "\"event\":\"open\"" in it } }
        // The duration is cut to one second, so complete follows impression soon.
        host.overlay.injectFlexi(label.replace("00:00:30", "00:00:01"))
        awaitMain { analyticsTypes().any { "\"event\":\"impression\"" in it } }
        awaitMain { analyticsTypes().any { "\"event\":\"complete\"" in it } }
        // Calls the watchdog callback directly with a message; the resulting device error is
        // logged under the ITG tag.
        UiThreadWatchdogCallback(host.overlay).invoke("main thread stalled")
        awaitMain { ShadowLog.getLogsForTag("ITG").any { "\"description\":\"Device error\"" in it.msg && "main thread stalled" in it.msg } }
    }
}
