package com.galvavio.mobile.ui.routing

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitPlayer
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.silentHls
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.models.ui.ShortsComponentUi
import com.galvavio.mobile.ui.video.views.LivePlayerViewControls
import com.galvavio.mobile.ui.video.views.VodPlayerViewControls
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The full-screen player the live button opens: kscore fetches the item's playlist from the
 * stand-in, the pre-roll fails through the IMA stand-in and the content plays, with its ad and play
 * reports; the live item gets the app's live controls, whose cast button finds no device, which
 * pause it (asking for the pause ad) and resume it, share its link, take it to picture-in-picture and close it. A VOD link with ads gets
 * the overlay through ITGManager, and the VOD controls, whose seek bar and ±10 s move the position.
 * Opened over the shorts slider, the player stops its short; a player error closes the player.
 */
@RunWith(RobolectricTestRunner::class)
class FullScreenPlayerTest {

    /** A device with picture-in-picture, which kscore's PiP host asks for. */
    @Before
    fun pipDevice() {
        shadowOf(AppTestStart.app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
    }

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    @Test
    fun liveButtonPlaysFullScreenAfterPrerollFailsWithControls() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        val ads = server.requestsTo("/ks/events/ads").size
        val plays = server.requestsTo("/ks/events/play").size
        // The live item's playlist, encrypted as the player's source serves it, with a live HLS
        // stream of the stand-in's silent segment (no program date time, so no DVR window): no
        // renderer here takes it, so the player runs on its own clock, which keeps to the test's.
        server.answers["/ks/test/live.m3u8"] = StubServer.Answer(200, silentHls("../live/seg.wav", 6, vod = false))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec("stubPlaylistKey1".toByteArray(), "AES"), IvParameterSpec("theExact16Chars=".toByteArray()))
        }
        server.answers["/ks/player/playlist.txt"] = StubServer.Answer(200, Base64.getEncoder().encodeToString(cipher.doFinal(
            """{"videoDetails": {"guid": "live-stub-1", "isLive": true, "hasAds": true},
            "media": [{"url": "${server.baseUrl}/ks/test/live.m3u8", "cdnLB": 100}]}""".toByteArray())))
        awaitTrue { home.list.findViewById<View>(R.id.live)?.isShown == true }
        tap(home.list.findViewById<View>(R.id.live)!!)
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        val player = awaitPlayer(content, "live-stub-1")
        assertTrue(server.requestsTo("/ks/player/playlist.txt").any { it.query.orEmpty().contains("vcmid=live-stub-1") })

        // No pre-roll (the ad stand-in fails it): reported, and the content plays.
        awaitWithClock { server.requestsTo("/ks/events/ads").size > ads }
        awaitWithClock { server.requestsTo("/ks/events/ads").drop(ads).any { JSONObject(it.body).optString("action") == "error" } }
        awaitWithClock { player.isPlaying }
        awaitWithClock { server.requestsTo("/ks/events/play").size > plays }

        // The live item gets the live controls; the stream has no DVR window, so its seek
        // bar, ±10 s and back-to-live stay hidden.
        val controls = findView(player) { it is KsPlayerControlsView }!!
        assertTrue(controls is LivePlayerViewControls)
        awaitWithClock { controls.findViewById<View>(R.id.rew_btn)!!.visibility == View.GONE }
        assertEquals(View.GONE, controls.findViewById<View>(R.id.back_to_live)!!.visibility)

        // The cast button opens the cast device chooser; with no device found, casting stays off.
        controls.findViewById<View>(R.id.media_route_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        val chooser = home.activity.supportFragmentManager.fragments.filterIsInstance<MediaRouteChooserDialogFragment>().single()
        assertEquals(PlayerCastState.none, CastManager.getSharedInstance(home.activity).castState.value)
        chooser.dismiss()

        // The app's controls for the item: a user's pause, reported as such; after the configured
        // time the pause ad is asked for with the item's ad unit, the stand-in has none to give,
        // so no overlay shows. Play again resumes.
        tap(controls.findViewById<View>(R.id.play_pause_btn)!!)
        assertFalse(player.isPlaying)
        awaitWithClock { server.requestsTo("/ks/events/play").drop(plays).any { JSONObject(it.body).let { r -> r.optString("action") == "pause" && r.optString("reason") == "user" } } }
        awaitWithClock { server.requestsTo("/ks/ads/pause").any { it.query.orEmpty().contains("iu=") } }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(player.isPauseAdOnScreen)
        tap(controls.findViewById<View>(R.id.play_pause_btn)!!)
        awaitWithClock { player.isPlaying }

        // Share hands the item's link to a chooser; PiP takes the activity into picture-in-picture.
        tap(controls.findViewById<View>(R.id.share_btn)!!)
        val share = shadowOf(home.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        tap(controls.findViewById<View>(R.id.pip_button)!!)
        assertTrue(home.activity.isInPictureInPictureMode)

        // Close takes the player away and the home page is shown again.
        tap(controls.findViewById<View>(R.id.close_btn)!!)
        assertTrue(findView(content) { it === player } == null)
        assertEquals(R.id.homePageFragment, home.navController.currentDestination?.id)
    }

    @Test
    fun vodLinkPlaysWithVodControlsThatJumpAndSeek() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        // A minute-long HLS VOD of the stand-in's silent segment, which no renderer here takes: the
        // player runs on its own clock, which keeps to the test's clock, so there is room to seek.
        server.answers["/ks/test/vod.m3u8"] = StubServer.Answer(200, silentHls("../live/seg.wav", 6, vod = true))
        val player = home.playFullScreen("vod-stub-1", "vod", "${server.baseUrl}/ks/test/vod.m3u8", hasAds = true)
        assertEquals(ItemType.VOD, player.ksPlayItem.itemType)

        // The item has ads and VOD's ad rules allow the overlay: kscore's ITGManager puts it on
        // the player.
        awaitWithClock { player.itgComponent != null }

        // The VOD controls, once the content's duration is known (the bar spans it): a drag of
        // the bar pauses and its release seeks, then +10 s and -10 s move the position.
        awaitWithClock { findView(player) { it is KsPlayerControlsView } != null }
        val controls = findView(player) { it is KsPlayerControlsView } as KsPlayerControlsView
        assertTrue(controls is VodPlayerViewControls)
        val ks = controls.ksPlayer!!
        val bar = controls.findViewById<SeekBar>(R.id.progress)!!
        awaitWithClock { bar.max > 50_000 }
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = 20_000
        listener.onStopTrackingTouch(bar)
        awaitWithClock { Math.abs(ks.contentPosition - 20_000) < 1_000 }
        tap(controls.findViewById<View>(R.id.ffw_btn)!!)
        awaitWithClock { Math.abs(ks.contentPosition - 30_000) < 1_000 }
        tap(controls.findViewById<View>(R.id.rew_btn)!!)
        awaitWithClock { Math.abs(ks.contentPosition - 20_000) < 1_000 }
        tap(controls.findViewById<View>(R.id.close_btn)!!)
    }

    @Test
    fun pipButtonOverTheShortsSliderEntersPipThroughKscoreHostWhoseRemoteActionReachesThePlayer() {
        val home = HomePageDriver.start()
        val server = AppTestStart.server
        // The slider's first short plays under the page; the full-screen player stops it, as
        // leaving the page does, so kscore's PiP host finds the full-screen player by its id.
        val slider = home.holderOf { it is ShortsComponentUi }.itemView
        awaitTrue { findView(slider) { it is KsPlayerView } != null }
        server.answers["/ks/test/vod.m3u8"] = StubServer.Answer(200, silentHls("../live/seg.wav", 6, vod = true))
        val player = home.playFullScreen("pip-stub-1", "pip", "${server.baseUrl}/ks/test/vod.m3u8")
        assertNull(findView(slider) { it is KsPlayerView })
        assertSame(player, home.activity.findViewById<KsPlayerView>(R.id.ksPlayerView))
        awaitWithClock { player.isPlaying && findView(player) { it is KsPlayerControlsView } != null }
        tap(findView(player) { it is KsPlayerControlsView }!!.findViewById<View>(R.id.pip_button)!!)
        assertTrue(home.activity.isInPictureInPictureMode)

        // The host reports PiP entered; the play/pause remote action's broadcast pauses the
        // player; leaving PiP resumes it in its full-screen state, with its report.
        val plays = server.requestsTo("/ks/events/play").size
        home.activity.onPictureInPictureModeChanged(true, Configuration())
        awaitWithClock { server.requestsTo("/ks/events/play").drop(plays).any { JSONObject(it.body).let { r -> r.optString("player_state") == "picture_in_picture" && r.optString("item_id") == "pip-stub-1" } } }
        home.activity.sendBroadcast(Intent("com.jalnovan.kscore.VIDEO_PIP_CONTROLS").setPackage(home.activity.packageName).putExtra("control_type", 2))
        awaitWithClock { !player.isPlaying }
        val inPip = server.requestsTo("/ks/events/play").size
        home.activity.onPictureInPictureModeChanged(false, Configuration())
        awaitWithClock { player.isPlaying }
        assertEquals(PlayerState.full_screen, player.ksPlayItem.playerState)
        awaitWithClock { server.requestsTo("/ks/events/play").drop(inPip).any { JSONObject(it.body).optString("player_state") == "full_screen" } }
    }

    @Test
    fun playerErrorClosesTheFullScreenPlayerAsItsCloseButtonDoes() {
        val home = HomePageDriver.start()
        AppTestStart.server.answers["/ks/player/playlist.txt"] = StubServer.Answer(500, "")
        val player = home.openFullScreen("error-stub-1", "error")
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        awaitWithClock { findView(content) { it === player } == null }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.activity.requestedOrientation)
        assertEquals(R.id.homePageFragment, home.navController.currentDestination?.id)
    }
}
