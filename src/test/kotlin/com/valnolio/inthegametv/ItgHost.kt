package com.valnolio.inthegametv

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.valnolio.inthegametv.integration.ITGMedia3LeanbackPlayerAdapter
import com.valnolio.inthegametv.integration.ITGPlaybackComponent
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.StubServer

/**
 * Waits (up to 10 s) for [done] while the main looper runs what is due and its clock keeps to real
 * time, as the SDK's UI watchdog expects. A shown flexi lays out every frame, so the looper is
 * never idle: it runs no further than the real time elapsed.
 */
fun awaitMain(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val start = System.currentTimeMillis()
    val clockStart = SystemClock.uptimeMillis()
    while (!done()) {
        val elapsed = System.currentTimeMillis() - start
        check(elapsed < 10_000) { "timed out" }
        while (!looper.isIdle && SystemClock.uptimeMillis() <= clockStart + elapsed) looper.runOneTask()
        val behind = clockStart + elapsed - SystemClock.uptimeMillis()
        if (behind > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(behind))
        Thread.sleep(10)
    }
}

/** A Media3 player whose state the test sets; it reports changes to its listeners as a player does. */
class TestPlayer : SimpleBasePlayer(Looper.getMainLooper()) {
    private var playing = false
    private var positionMs = 0L
    private var level = 1f

    override fun getState(): State = State.Builder()
        .setAvailableCommands(Player.Commands.Builder().addAllCommands().build())
        .setPlaylist(listOf(MediaItemData.Builder("video").setMediaItem(MediaItem.EMPTY).setDurationUs(3_600_000_000).build()))
        .setPlaybackState(Player.STATE_READY)
        .setPlayWhenReady(playing, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        .setContentPositionMs(positionMs)
        .setVolume(level)
        .build()

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        playing = playWhenReady
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        this.positionMs = positionMs
        return Futures.immediateVoidFuture()
    }

    override fun handleSetVolume(volume: Float): ListenableFuture<*> {
        level = volume
        return Futures.immediateVoidFuture()
    }
}

/** The host's component, recording what the overlay tells it. */
class HostComponent(context: Context) : ITGPlaybackComponent(context) {
    val events = CopyOnWriteArrayList<String>()
    override fun itgLoadedChannel() { events += "loaded" }
    override fun channelInfoDidLoad(streamUrl: String?) { events += "stream $streamUrl" }
    override fun overlayDidPresentContent(content: ITGContent) { events += "present" }
    override fun overlayDidEndPresentingContent(content: ITGContent) { events += "end" }
    override fun itgRequestedVideoSoundLevel(level: Float?) { events += "sound $level"; super.itgRequestedVideoSoundLevel(level) }
    override fun overlayWillChangeVideoRect(rect: com.valnolio.inthegametv.flexi.domain.model.VideoRect, animationDuration: Long) { events += "rect" }
    override fun overlayWillResetVideoRect(animationDuration: Long) { events += "reset rect" }
    override fun itgReceivedDeeplink(link: String) { events += "deeplink $link" }
}

/** An activity with a Media3 player and the component over its video container, as kscore's ITGManager sets it up. */
class ItgHost(private val enableLogs: Boolean = false) {
    val context = ItgTestStart.ensure()
    // Flexi components are Material views: the host's theme is a MaterialComponents one.
    val activityController = Robolectric.buildActivity(FragmentActivity::class.java)
        .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar) }.setup()
    val activity: FragmentActivity = activityController.get()
    val component = HostComponent(activity)
    val player = TestPlayer()
    val adapter = ITGMedia3LeanbackPlayerAdapter(FrameLayout(activity))
    val overlay get() = component.itgOverlayView!!

    fun start(): ItgHost {
        // Live events only where a test sets them.
        val server = ItgTestStart.server
        server.answers.putIfAbsent(
            "/itg/storket/init",
            StubServer.Answer(200, JSONObject(File("stubs/server/itg/storket/init").readText()).put("events", JSONArray()).toString())
        )
        // The device check reads the total memory: 4 GB is no weak device.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 2L shl 30 }
        )
        activity.setContentView(FrameLayout(activity).apply { addView(component) })
        component.init(
            activity, adapter, "account-1", "channel-1", ItgTestStart.environment, null, null,
            mapOf("iu" to "/home", "ppid" to null), null, enableLogs
        )
        adapter.onPlayerReady(player)
        awaitMain { "loaded" in component.events }
        return this
    }

    /**
     * Destroys the activity and lets the main looper run a little longer: Robolectric drops what is
     * queued there at the end of a test, and a coroutine waiting in that queue would never finish.
     */
    fun stop() {
        activityController.pause().stop().destroy()
        val end = System.currentTimeMillis() + 300
        awaitMain { System.currentTimeMillis() > end }
    }

    fun count(event: String) = component.events.count { it == event }
}
