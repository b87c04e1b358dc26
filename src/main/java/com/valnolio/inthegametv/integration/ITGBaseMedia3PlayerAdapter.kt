/*
 * Adapts a Media3 Player to the base adapter contract and listens to it, turning playback events
 * into delegate calls stamped with getCurrentTime. onPlayerReady stores the player and registers
 * this listener, and onPlayerReleased unregisters and clears it. Calls outside that window see a
 * null player and return defaults or do nothing.
 */
package com.valnolio.inthegametv.integration

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate
import java.lang.ref.WeakReference

@UnstableApi
abstract class ITGBaseMedia3PlayerAdapter(
    delegate: WeakReference<ITGBasePlayerAdapterDelegate> = WeakReference(null)
) : ITGBasePlayerAdapter<Player>(delegate), Player.Listener {

    /**
     * Counts as playing only when Media3 reports playing and the state is READY; with no player it
     * gives false.
     */
    override fun isPlaying(): Boolean = player?.let { it.isPlaying && it.playbackState == Player.STATE_READY } ?: false

    override fun isPlayWhenReady(): Boolean = player?.playWhenReady ?: false

    override fun pause() {
        player?.pause()
    }

    override fun play() {
        player?.play()
    }

    override fun seekTo(timeMs: Long) {
        player?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        // Volume is set only if the player offers COMMAND_SET_VOLUME; otherwise the call is
        // silently dropped.
        player?.takeIf { it.availableCommands.contains(Player.COMMAND_SET_VOLUME) }?.volume = volumeLevel
    }

    override fun getVolumeLevel(): Float = player?.volume ?: 1F

    /**
     * Live items use the filtered live time, falling back to the position when it is null; other
     * items use the plain position, or 0 without a player.
     */
    override fun getCurrentTime(): Long = player?.takeIf { it.isCurrentMediaItemLive }
        ?.run { getCurrentLiveTime() ?: player?.currentPosition ?: 0L }
        ?: (player?.currentPosition ?: 0L)

    override fun getDuration(): Long = player?.duration ?: 0L

    /**
     * Returns null for negative values and for Long.MAX_VALUE, Int.MAX_VALUE and C.TIME_UNSET.
     */
    override fun getCurrentLiveTime(): Long? = player?.let { Media3Utils.getCurrentLiveTime(it) }
        ?.takeIf { it >= 0 && it != Long.MAX_VALUE && it != Int.MAX_VALUE.toLong() && it != C.TIME_UNSET }

    /**
     * Width over height, e.g. 1920/1080 ≈ 1.78; null unless an ExoPlayer has a known video format.
     */
    override val aspectRatio: Float?
        get() = (player as? ExoPlayer)?.videoFormat?.run { this.width.toFloat() / this.height }

    override fun setVideoFitMode(fit: Boolean) {
        throw IllegalStateException("Not supported here!")
    }

    override fun restoreVideoFitMode() {
        throw IllegalStateException("Not supported here!")
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        val currentTime = getCurrentTime()
        delegate.get()?.videoSought(currentTime)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        player?.let {
            if (playbackState == Player.STATE_READY && it.playWhenReady) {
                delegate.get()?.videoPlaying(getCurrentTime())
            } else if (playbackState != Player.STATE_READY) {
                // Any non-READY state, such as buffering, idle or ended, is reported as a pause
                // carrying playWhenReady.
                delegate.get()?.videoPaused(getCurrentTime(), false, it.playWhenReady)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        player?.let {
            if (isPlaying) {
                delegate.get()?.videoPlaying(getCurrentTime(), false)
            } else {
                delegate.get()?.videoPaused(getCurrentTime(), false, it.playWhenReady)
            }
        }

    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        Log.d(javaClass.simpleName, "onPlayWhenReadyChanged $playWhenReady reason $reason")

        player?.let {
            // Reports a pause only if playWhenReady became false and the player is not playing.
            if (!it.isPlaying && !playWhenReady) {
                delegate.get()?.videoPaused(getCurrentTime(), false, it.playWhenReady)
            }
        }
    }

    override fun onPlayerReady(player: Player) {
        super.onPlayerReady(player)
        player.addListener(this)
    }

    override fun onPlayerReleased() {
        // Removed before super.onPlayerReleased, which nulls player and would leave this listener
        // attached.
        player?.removeListener(this)
        super.onPlayerReleased()
        player = null
    }
}
