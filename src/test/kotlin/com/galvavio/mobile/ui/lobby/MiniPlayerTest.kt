package com.galvavio.mobile.ui.lobby

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniSound
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniStatus
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniViewState
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.galvavio.mobile.ui.lobby.models.viewholders.MainItemNewsVH
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The home page's own players: the header's mini-player video plays muted in the mini player
 * (mute, swipe-away and back, tap to full screen, close); a hero with playInTeaser plays in its own
 * player when the list is idle and stops when scrolled away.
 */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerTest {

    private val server get() = AppTestStart.server

    private fun content(path: String) = File("stubs/server$path").readText().replace("{{BASE}}", server.baseUrl)

    /** The home page as served, less its audio teaser (which keeps the mini player off). */
    private fun serveHome(edit: (String) -> String = { it }) {
        server.answers["/app/home/home.json"] = StubServer.Answer(200,
            edit(content("/app/home/home.json").lines().filterNot { it.contains("\"cmp-audio\"") }.joinToString("\n")))
    }

    @After
    fun clearAnswers() = server.answers.clear()

    @Test
    fun miniPlayerPlaysHeaderVideoMutedWithItsControls() {
        server.answers["/app/header.json"] = StubServer.Answer(200, content("/app/header.json").replace("\"miniPlayer\": null",
            """"miniPlayer": {"orderingId": "mini-1", "itemType": "miniPlayer",
               "domoClick": {"click_type": "mini_player", "clicked_item_id": "mini-video-1"},
               "playVideoInTeaser": {"videoVcmId": "mini-video-1", "videoChannelId": "mini-ch", "videoGalleryChannelId": "mini-gal", "isLive": true,
                                     "domoPlay": {"item_id": "mini-video-1", "content_type": "live", "channel_id": "mini-ch", "channel_depth": 1, "player_container_id": "mini"}}}"""))
        serveHome()
        // The user's settings switch for the mini player is on.
        Utils.saveBoolToPreferences(AppTestStart.app, AppTestStart.app.getString(R.string.mini_player_pref), true)
        val home = HomePageDriver.start()
        val binding = home.fragment._binding!!
        val vm = home.fragment.mainViewModel
        val mini = binding.ksMiniPlayerView

        awaitTrue { runCatching { mini.ksPlayItem.videoVcmId }.getOrNull() == "mini-video-1" }
        assertEquals(PlayerState.mini, mini.ksPlayItem.playerState)
        assertTrue(mini.ksPlayItem.mute)
        assertEquals(View.VISIBLE, binding.miniPlayerGroup.visibility)
        awaitWithClock { mini.isPlaying }
        assertEquals(MiniStatus.PLAYING, vm.miniPlayerState.value!!.status)

        // Sound on, and off again.
        tap(binding.soundButton)
        assertEquals(MiniSound.UN_MUTE, vm.miniPlayerState.value!!.isMute)
        tap(binding.soundButton)
        assertEquals(MiniSound.MUTE, vm.miniPlayerState.value!!.isMute)

        // A swipe to the left puts it away (stopped, while muted); the live button brings it back.
        swipeLeft(mini)
        assertEquals(MiniViewState.COLLAPSED_BY_SWIPE, vm.miniPlayerState.value!!.viewState)
        assertEquals(MiniStatus.STOPPED, vm.miniPlayerState.value!!.status)
        tap(binding.miniPlayerLiveButton)
        assertEquals(MiniStatus.PLAYING, vm.miniPlayerState.value!!.status)
        // Swiped away again while it slides back in (no frame in between), the live button still
        // brings it back on screen.
        swipeLeft(mini)
        binding.miniPlayerLiveButton.performClick()
        swipeLeft(mini)
        assertEquals(MiniViewState.COLLAPSED_BY_SWIPE, vm.miniPlayerState.value!!.viewState)
        tap(binding.miniPlayerLiveButton)
        assertEquals(View.VISIBLE, binding.miniPlayerContainer.visibility)
        assertEquals(0f, binding.miniPlayerContainer.translationX)
        assertEquals(MiniStatus.PLAYING, vm.miniPlayerState.value!!.status)

        // A tap opens the same video in the full-screen player, with the mini player's click report.
        val clicks = server.requestsTo("/ks/events/click").size
        tap(mini)
        val content = home.activity.findViewById<ViewGroup>(android.R.id.content)!!
        awaitTrue { players(content).any { it !== mini && runCatching { it.ksPlayItem.videoVcmId }.getOrNull() == "mini-video-1" } }
        home.awaitPost("/ks/events/click", "mini-video-1", clicks)

        // Close: gone for the rest of the session.
        tap(binding.closeMiniPlayerButton)
        assertEquals(View.GONE, binding.miniPlayerGroup.visibility)
        assertEquals(MiniStatus.BLOCKED_UNTIL_NEXT_SESSION, vm.miniPlayerState.value!!.status)
    }

    @Test
    fun heroWithPlayInTeaserPlaysWhenIdleAndStopsOnScrollAway() {
        serveHome { it.replace("\"videoVcmId\": \"\", \"videoChannelId\": \"\", \"videoGalleryChannelId\": \"\", \"isLive\": false, \"playInTeaser\": false",
            "\"videoVcmId\": \"hero-video-1\", \"videoChannelId\": \"hero-ch\", \"videoGalleryChannelId\": \"hero-gal\", \"isLive\": false, \"playInTeaser\": true") }
        val home = HomePageDriver.start()
        val hero = home.holderOf { it is MainItemNewsUi } as MainItemNewsVH
        awaitTrue { home.fragment.ksPlayerView === hero.ksPlayerView }
        assertEquals("hero-video-1", hero.ksPlayerView.ksPlayItem.videoVcmId)
        assertEquals(PlayerState.teaser, hero.ksPlayerView.ksPlayItem.playerState)
        assertTrue(hero.ksPlayerView.ksPlayItem.mute)

        // Scrolled off the screen, the hero's player is stopped and let go.
        home.holderOf { it === home.fragment.hpAdapter.currentList.last() }
        awaitTrue { !hero.itemView.isAttachedToWindow }
        assertNull(home.fragment.ksPlayerView)
    }

    private fun swipeLeft(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 50f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200f, 50f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50f, 50f, 0))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    private fun players(root: View): List<KsPlayerView> = when (root) {
        is KsPlayerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { players(root.getChildAt(it)) }
        else -> emptyList()
    }
}
