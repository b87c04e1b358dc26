/*
 * Player event callbacks that all have empty default bodies, so an implementer overrides only the
 * events it needs.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.os.Bundle

interface PlayerCallback {
    fun onStopWatchingTime()    {}
    fun showLoader()    {}
    fun onPosterLoaded()    {}
    fun onInitialized()    {}
    fun onPlayerReady() {}

    fun onPlayerFinish(nextEpisodeExists: Boolean)    {}

    fun onControlsVisibilityChange(visibility: Int) {}

    fun onError(messageType: Int, showMessage: Boolean = false) {}

    fun onCancel()  {}

    fun onPlayerClick(data: Bundle)  {}

    fun onLog(log: String) {}

    fun onCreditTime() {}

    fun onLoop() {}

    fun onProgress(progress: Int) {}

    /**
     * onProgress has Int and Long overloads; the caller's argument type picks which one runs, so
     * overriding one does not catch calls made with the other.
     */
    fun onProgress(progress: Long) {}

    fun onContentPlayingChanged(isPlaying: Boolean) {}

    fun onPauseForAds() {}

    fun onResumeAfterAds() {}
}
