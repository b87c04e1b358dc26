/*
 * Binds the Media3 adapter to a weakly held PlayerView, attaching the player to the view when
 * ready and exposing the view, controller visibility and resize mode. On mobile devices,
 * controller visibility changes go to the delegate from construction until release, which swaps in
 * an empty listener. Fit-mode changes save the previous resize mode so restoreVideoFitMode can
 * return to it.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate
import com.valnolio.inthegametv.utils.DeviceUtils
import java.lang.ref.WeakReference

@UnstableApi
internal class ITGMedia3PlayerAdapter(
    playerView: PlayerView?,
    delegate: WeakReference<ITGBasePlayerAdapterDelegate> = WeakReference(null)
) : ITGBaseMedia3PlayerAdapter(delegate), Player.Listener {

    private val playerView: WeakReference<PlayerView?> = WeakReference(playerView)
    private var visibilityListener: PlayerView.ControllerVisibilityListener? = null
    /**
     * Null until setVideoFitMode runs with a live view; restore does nothing while it is null.
     */
    private var prevResizeMode: Int? = null

    init {
        playerView?.takeIf { DeviceUtils.isMobile(it.context) }?.let {
            visibilityListener = PlayerView.ControllerVisibilityListener {
                this@ITGMedia3PlayerAdapter.delegate.get()?.onControlsVisibilityChanged(it == View.VISIBLE)
            }
            it.setControllerVisibilityListener(visibilityListener)
        }
    }

    final override fun getVideoView(): View? = playerView.get()

    final override fun isControllerFullyVisible(): Boolean = playerView.get()?.isControllerFullyVisible ?: false

    final override fun release() {
        super.release()
        playerView.get()?.takeIf { DeviceUtils.isMobile(it.context) }?.apply {
            this.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { })
        }
    }

    final override fun onPlayerReady(player: Player) {
        super.onPlayerReady(player)
        playerView.get()?.apply {
            this.player = player
        }
    }

    final override fun setVideoFitMode(fit: Boolean) {
        playerView.get()?.apply {
            // Each call overwrites the saved mode, so two calls in a row make restore return to
            // the first fit mode rather than the one set before both calls.
            prevResizeMode = this.resizeMode
            this.resizeMode = if (fit) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    final override fun restoreVideoFitMode() {
        prevResizeMode?.let {
            playerView.get()?.apply {
                this.resizeMode = it
            }
        }
    }

}
