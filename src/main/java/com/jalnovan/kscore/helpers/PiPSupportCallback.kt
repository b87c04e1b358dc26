package com.jalnovan.kscore.helpers

/**
 * Implemented by an activity that hosts a player in picture-in-picture; the player tells it when
 * playing starts or stops.
 */
interface PiPSupportCallback {
    fun onIsPlayingChanged(isPlaying: Boolean)
}
