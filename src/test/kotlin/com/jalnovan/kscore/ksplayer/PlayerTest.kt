/*
 * Drives the player's prepare path with playlist and token answers from the test server. The three
 * tests cover KsPlayerView with a failing ad followed by content, KsPlayer with protected content
 * and no subscription, and KsPlayer with an empty playlist or an item without ids. Outcomes are
 * read from reports posted to the event endpoints and from the error codes passed to
 * PlayerCallback.onError. Request counts are taken before acting, so each wait looks only at new
 * requests.
 */
package com.jalnovan.kscore.ksplayer

import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.KsTestStart
import com.jalnovan.kscore.KsTestStart.awaitTrue
import com.jalnovan.kscore.KsTestStart.server
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Before
    fun start() {
        server.answers.clear()
        KsTestStart.start()
    }

    /**
     * KsTestStart.awaitPost, with the clock moving on while it waits: ExoPlayer's playback thread
     * schedules its work by SystemClock, which Robolectric advances only with the main looper.
     */
    private fun awaitPost(path: String, before: Int): JSONObject {
        // The limit is ten seconds; after it the loop stops and KsTestStart.awaitPost decides
        // whether the post arrived.
        val end = System.currentTimeMillis() + 10_000
        while (server.requestsTo(path).size <= before && System.currentTimeMillis() < end) {
            // Idling the main looper by 10 ms moves the clock on so scheduled playback work can
            // run; the sleep gives other threads time.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return KsTestStart.awaitPost(path, before)
    }

    @Test
    fun playerViewPlaysEncryptedPlaylistAfterTheAdFailsAndReportsBoth() {
        val adsBefore = server.requestsTo("/ks/events/ads").size
        val playBefore = server.requestsTo("/ks/events/play").size
        val view = KsPlayerView(ApplicationProvider.getApplicationContext())
        var ready = false
        // Only onPlayerReady is overridden; the other callbacks keep the interface's defaults.
        view.prepare(KsPlayItem(videoVcmId = "vcm-1", channelId = "channel-1", galleryChannelId = "gallery-1"), object : PlayerCallback {
            override fun onPlayerReady() {
                ready = true
            }
        })

        // The ad stand-in finds no ad: the error is reported and content starts instead.
        val adReport = awaitPost("/ks/events/ads", adsBefore)
        assertEquals("error", adReport.getString("action"))
        assertEquals("1009", adReport.getString("error_code"))
        assertEquals("vcm-1", adReport.getString("item_id"))

        // The first tick of playback sends the start report, with the media the playlist selected.
        val playReport = awaitPost("/ks/events/play", playBefore)
        // optString gives "" when action is absent, so the start report must have no action or an
        // empty one.
        assertEquals("", playReport.optString("action"))
        assertEquals("vcm-1", playReport.getString("item_id"))
        // The media URL is a data: URI of WAV audio.
        assertTrue(playReport.getString("video_url").startsWith("data:audio/wav"))
        assertEquals(ItemType.VOD, view.ksPlayItem.itemType)
        assertTrue(ready)
    }

    @Test
    fun protectedContentWithoutSubscriptionEndsInThePurchaseErrorAfterAnEncryptedTokenRequest() {
        // This answer marks the content protected, which takes prepare through the token request
        // before any playback.
        server.answers["/ks/player/playlist.txt"] = StubServer.Answer(200, """{"videoDetails": {"guid": "vcm-2",
            "extraParams": {"protectedContent": true}}, "media": [{"url": "https://cdn.stub.example/vcm-2.m3u8", "cdnLB": 100}]}""")
        // The token answer carries the case id for a subscription that is not valid.
        server.answers["/ks/player/token.txt"] = StubServer.Answer(200, """{"caseId": "${Utils.FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT}"}""")
        val tokenBefore = server.requestsTo("/ks/player/token.txt").size
        val player = KsPlayer(ApplicationProvider.getApplicationContext(), null)
        // -1 means no error yet; the wait below ends once onError replaces it.
        var error = -1
        player.addPlayerListener(object : PlayerCallback {
            override fun onError(messageType: Int, showMessage: Boolean) {
                error = messageType
            }
        })
        player.prepare(KsPlayItem(videoVcmId = "vcm-2", channelId = "channel-1", galleryChannelId = "gallery-1"))

        awaitTrue { error != -1 }
        // No user is logged in: 13 asks for a purchase; the item never initializes.
        assertEquals(13, error)
        assertFalse(player.didInitialized)
        // The token request body is encrypted. It is decrypted with the player key "note3" and the
        // fixed 16-character string, and must carry the video id under dv and the playlist URL
        // under lp; the !! fails the test if the key is absent.
        val body = Utils.decrypt(KsCoreManager.playerKeys["note3"]!!, "theExact16Chars=", server.requestsTo("/ks/player/token.txt")[tokenBefore].body)
        assertEquals("vcm-2", body.getString("dv"))
        assertEquals("https://cdn.stub.example/vcm-2.m3u8", body.getString("lp"))
    }

    @Test
    fun playlistAnswerWithNothingInItEndsPrepareInTheGenericError() {
        // An empty JSON object parses but holds no video details and no media.
        server.answers["/ks/player/playlist.txt"] = StubServer.Answer(200, "{}")
        val player = KsPlayer(ApplicationProvider.getApplicationContext(), null)
        var error = -1
        player.addPlayerListener(object : PlayerCallback {
            override fun onError(messageType: Int, showMessage: Boolean) {
                error = messageType
            }
        })
        player.prepare(KsPlayItem(videoVcmId = "vcm-3", channelId = "channel-1", galleryChannelId = "gallery-1"))
        awaitTrue { error != -1 }
        assertEquals(10, error)

        // An item with neither a url nor all three ids has no playlist to ask for: the same error.
        error = -1
        // A default KsPlayItem has no url and no ids.
        player.prepare(KsPlayItem())
        awaitTrue { error != -1 }
        assertEquals(10, error)
    }
}
