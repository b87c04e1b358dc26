/*
 * Relays player events for one news view holder into changes to its loader, poster image and
 * playback. onPlayerReady enables the loader and refreshes the mute icon. It starts playback with
 * the image hidden only when the fragment's list is not scrolling, and otherwise just hides the
 * loader. Finish, stop-watching-time and error callbacks all return the holder to its poster with
 * the loader hidden. showLoader forwards to the holder, and the remaining callbacks do nothing.
 */
package com.galvavio.mobile.ui.lobby.controllers

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.lobby.models.viewholders.MainItemNewsVH
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

class MainItemPlayerCallback(
    val holder: MainItemNewsVH,
    private val fragment: HomePageFragment
) : PlayerCallback {

    override fun onPlayerReady() {
        holder.ksPlayerView.isLoaderEnabled = true
        holder.updateMuteIcon()
        // For example, if the player becomes ready while the user is still flinging the list, the
        // state is not idle, so the poster stays visible and nothing plays.
        if (fragment.binding.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            holder.hideLoader()
            holder.hideImage()
            holder.ksPlayerView.play(ActionReport.none, ReasonReport.none)
        } else {
            holder.hideLoader()
        }
    }

    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
        holder.hideLoader()
        holder.showImage()
    }

    override fun showLoader() {
        holder.showLoader()
    }

    override fun onStopWatchingTime() {
        holder.hideLoader()
        holder.showImage()
    }

    override fun onPlayerClick(data: Bundle) {
    }

    override fun onInitialized() {
        // Player initialized
    }

    /**
     * The error type and showMessage flag are ignored, so every error falls back to the poster.
     */
    override fun onError(messageType: Int, showMessage: Boolean) {
        holder.hideLoader()
        holder.showImage()
    }

    override fun onCancel() {
        // Player canceled
    }

    override fun onPosterLoaded() {
        // Poster loaded
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        // Content playing state changed
    }

    override fun onResumeAfterAds() {
        // Resume after ads
    }

    override fun onPauseForAds() {
        // Pause for ads
    }

    override fun onControlsVisibilityChange(visibility: Int) {
        // Controls visibility changed
    }

    override fun onLog(log: String) {
        // Log message
    }

    override fun onLoop() {
        // Player loop
    }

    override fun onProgress(progress: Long) {
        // Playback progress
    }

    override fun onProgress(progress: Int) {
        // Playback progress (int)
    }

    override fun onCreditTime() {
        // Credits time
    }
}
