package com.galvavio.mobile.ui.routing

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.HomePageDriver
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.video.views.LivePlayerViewControls
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import java.time.Instant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A live item whose HLS stream (stubs/server/ks/live/dvr.m3u8) has a 400 s window with wall-clock
 * times: the live controls' bar spans the window from the live edge, a drag labels the thumb with
 * the wall-clock time and seeks back, back-to-live shows once a minute behind and returns, and
 * -10 s jumps back.
 */
@RunWith(RobolectricTestRunner::class)
class LiveDvrPlayerTest {

    @Test
    fun dvrWindowScrubsBackShowsTimeAndReturnsToLive() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        val player = home.playFullScreen("dvr-stub-1", "dvr", "${server.baseUrl}/ks/live/dvr.m3u8", isLive = true)
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        awaitWithClock { player.isPlaying }
        val controls = findView(player) { it is KsPlayerControlsView } as KsPlayerControlsView
        assertTrue(controls is LivePlayerViewControls)
        val ks = controls.ksPlayer!!
        val bar = controls.findViewById<SeekBar>(R.id.progress)!!
        val thumb = controls.findViewById<TextView>(R.id.thumbnail_text)!!
        val backToLive = controls.findViewById<View>(R.id.back_to_live)!!

        // The bar spans the window (ms from its first program date time) and sits at its end;
        // the player starts near the live edge and its position moves on.
        val start = Instant.parse("2024-01-01T10:00:00Z").toEpochMilli()
        awaitWithClock { bar.max == 400_000 }
        assertEquals(start, ks.dvrStartTimeUTC)
        assertEquals(bar.max, bar.progress)
        val live = ks.contentPosition
        assertTrue(live > 360_000)

        // The start report carries the position near the live edge, the window's length and
        // the position's wall-clock time.
        awaitWithClock { server.requestsTo("/ks/events/play").any { it.body.contains("\"dvr-stub-1\"") } }
        val report = JSONObject(server.requestsTo("/ks/events/play").first { it.body.contains("\"dvr-stub-1\"") }.body)
        assertTrue(report.getLong("position_time") > 360_000)
        assertEquals(400_000L, report.getLong("video_length"))
        assertEquals(start + report.getLong("position_time"), report.getLong("original_timestamp"))
        awaitWithClock { ks.contentPosition > live + 500 }

        // A drag two minutes back labels the thumb with that wall-clock time and seeks there;
        // once playing again the controls show back-to-live.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = 280_000
        assertEquals(Utils.utcToTimeString_HH_mm(start + 280_000), thumb.text.toString())
        assertEquals(View.VISIBLE, thumb.visibility)
        listener.onStopTrackingTouch(bar)
        awaitWithClock { Math.abs(ks.contentPosition - 280_000) < 1_000 }
        awaitWithClock { backToLive.visibility == View.VISIBLE }

        // Back-to-live returns to the live edge and hides itself.
        tap(backToLive)
        assertEquals(View.GONE, backToLive.visibility)
        assertEquals(bar.max, bar.progress)
        awaitWithClock { ks.contentPosition > 360_000 }

        // -10 s jumps the position back by ten seconds.
        val before = ks.contentPosition
        tap(controls.findViewById<View>(R.id.rew_btn)!!)
        awaitWithClock { Math.abs(ks.contentPosition - (before - 10_000)) < 1_000 }
        tap(controls.findViewById<View>(R.id.close_btn)!!)
        assertTrue(findView(content) { it === player } == null)
    }
}
