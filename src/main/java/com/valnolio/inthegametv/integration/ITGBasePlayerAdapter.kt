package com.valnolio.inthegametv.integration

import android.view.View
import java.lang.ref.WeakReference

/**
 * Player-agnostic adapter that reports playback events to a weakly held delegate.
 */
abstract class ITGBasePlayerAdapter<T : Any>(
    var delegate: WeakReference<ITGBasePlayerAdapterDelegate> = WeakReference(null)
) {

    /**
     * Set only between onPlayerReady and onPlayerReleased, and null otherwise, so every use must
     * handle null.
     */
    protected var player: T? = null

    /**
     * No-op by default; subclasses detach view-side listeners here.
     */
    open fun release() {

    }

    open fun onPlayerReleased() {
        player = null
    }

    open fun onPlayerReady(player: T) {
        this.player = player
    }

    open val aspectRatio: Float? = null

    abstract fun getVideoView(): View?

    abstract fun isPlayWhenReady(): Boolean

    abstract fun isPlaying(): Boolean

    abstract fun getDuration(): Long

    abstract fun pause()

    abstract fun play()

    abstract fun seekTo(timeMs: Long)

    abstract fun getCurrentTime(): Long

    abstract fun getCurrentLiveTime(): Long?

    abstract fun getVolumeLevel(): Float

    abstract fun setVolume(volumeLevel: Float)

    abstract fun isControllerFullyVisible(): Boolean

    abstract fun setVideoFitMode(fit: Boolean)

    abstract fun restoreVideoFitMode()

    /**
     * The adapter holds it through a WeakReference, so callbacks are silently dropped once the
     * delegate is collected.
     */
    interface ITGBasePlayerAdapterDelegate {

        /**
         * Tells the delegate when video playing state is changed
         * to playing
         */
        fun videoPlaying(time: Long, initiatedBySDK: Boolean = false)

        /**
         * Tells the delegate when video playing state is changed
         * to pause
         */
        fun videoPaused(time: Long, initiatedBySDK: Boolean = false, playWhenReady: Boolean = false)

        /**
         * Tells the delegate when video is sought
         * to another position
         */
        fun videoSought(time: Long, initiatedBySDK: Boolean = false)

        /**
         * Tells the delegate when video controls visibility is changed
         * to either visible or hidden
         */
        fun onControlsVisibilityChanged(visible: Boolean)
    }

}
