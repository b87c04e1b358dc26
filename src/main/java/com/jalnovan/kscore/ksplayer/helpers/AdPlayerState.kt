/*
 * Six ad playback states, from UNSET through LOADING and READY to PLAY, PAUSE and STOP.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class AdPlayerState {
    UNSET, LOADING, READY, PLAY, PAUSE, STOP
}
