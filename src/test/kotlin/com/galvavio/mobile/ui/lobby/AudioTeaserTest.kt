package com.galvavio.mobile.ui.lobby

import android.content.Intent
import android.view.View
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.helpers.AudioPlayerService
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.jalnovan.kscore.ksplayer.AudioPlayerManager
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The audio teaser: its button plays the clip through kscore's AudioPlayerManager; once ready,
 * AudioPlayerService is started in the foreground with a media notification whose pause, resume
 * and stop actions drive the same player. (Robolectric's audio output takes a clip at once, so the
 * player's own play/pause intent is checked, not how long it keeps playing.)
 */
@RunWith(RobolectricTestRunner::class)
class AudioTeaserTest {

    @Test
    fun teaserPlaysThroughTheManagerWithItsMediaNotification() {
        val home = HomePageDriver.start()
        val item = home.awaitItem { it is AudioTeaserUi } as AudioTeaserUi
        val audio = AudioPlayerManager.getInstance(AppTestStart.app)
        tap(home.holderOf { it is AudioTeaserUi }.itemView.findViewById<View>(R.id.btnPlayPause)!!)

        // Ready: the clip is the teaser's, and the service is started in the foreground.
        awaitTrue { shadowOf(AppTestStart.app).peekNextStartedService() != null }
        assertEquals(item.audioUrl, audio.ksPlayer!!.ksPlayItem.url)
        assertEquals(ItemType.AUDIO, audio.ksPlayer!!.ksPlayItem.itemType)
        val started = shadowOf(AppTestStart.app).nextStartedService
        assertEquals(AudioPlayerService::class.java.name, started.component!!.className)

        // Started, it posts the media notification: the clip's title, play/pause and stop.
        val service = Robolectric.buildService(AudioPlayerService::class.java, started).create().startCommand(0, 1).get()
        val notification = { shadowOf(service).lastForegroundNotification }
        assertEquals("Audio teaser", notification().extras.getString("android.title"))
        assertEquals("Stop", notification().actions[1].title.toString())

        service.onStartCommand(Intent(AudioPlayerService.ACTION_PAUSE), 0, 2)
        assertFalse(audio.ksPlayer!!.player.playWhenReady)
        assertEquals("Resume", notification().actions[0].title.toString())
        service.onStartCommand(Intent(AudioPlayerService.ACTION_RESUME), 0, 3)
        assertTrue(audio.ksPlayer!!.player.playWhenReady)

        service.onStartCommand(Intent(AudioPlayerService.ACTION_STOP), 0, 4)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(audio.ksPlayer)
    }
}
