package com.galvavio.mobile.ui.lobby

import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.helpers.AudioPlayerService
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.silentHls
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.jalnovan.kscore.ksplayer.AudioPlayerManager
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The audio teaser: its button plays the clip through kscore's AudioPlayerManager; once ready,
 * AudioPlayerService is started in the foreground with a media notification whose pause, resume
 * and stop actions drive the same player. The clip is an HLS VOD of the stand-in's silent track that
 * no renderer here takes, so the player keeps to the test's clock: Robolectric's audio output takes
 * a clip at once, and a clip could end before its ready state is seen.
 */
@RunWith(RobolectricTestRunner::class)
class AudioTeaserTest {

    @Test
    fun teaserPlaysThroughTheManagerWithItsMediaNotification() {
        val server = AppTestStart.server
        server.answers["/app/home/audio/audio-1.m3u8"] = StubServer.Answer(200, silentHls("../../../ks/live/seg.wav", 3, vod = true))
        server.answers["/app/home/home.json"] = StubServer.Answer(200, File("stubs/server/app/home/home.json").readText()
            .replace("{{BASE}}", server.baseUrl).replace("audio-1.wav", "audio-1.m3u8"))
        val home = HomePageDriver.start()
        val item = home.awaitItem { it is AudioTeaserUi } as AudioTeaserUi
        val audio = AudioPlayerManager.getInstance(AppTestStart.app)
        tap(home.holderOf { it is AudioTeaserUi }.itemView.findViewById<View>(R.id.btnPlayPause)!!)

        // Ready: the clip is the teaser's, and the service is started in the foreground.
        awaitWithClock { shadowOf(AppTestStart.app).peekNextStartedService() != null }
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

        // Played again after the stop: the media session is live again and follows the player.
        tap(home.holderOf { it is AudioTeaserUi }.itemView.findViewById<View>(R.id.btnPlayPause)!!)
        awaitWithClock { shadowOf(AppTestStart.app).peekNextStartedService() != null }
        val again = Robolectric.buildService(AudioPlayerService::class.java, shadowOf(AppTestStart.app).nextStartedService).create().startCommand(0, 1).get()
        val session = MediaControllerCompat(AppTestStart.app, audio.mediaSessionToken)
        awaitWithClock { session.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        again.onStartCommand(Intent(AudioPlayerService.ACTION_PAUSE), 0, 2)
        awaitWithClock { session.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
    }
}
