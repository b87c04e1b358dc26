/*
 * Three required callbacks, for video mute changes, video start and video end.
 */
package com.jalnovan.kscore.ksplayer.helpers

interface AdFeedCallback {
    fun onVideoMute(isMute:Boolean)
    fun onVideoStart()
    fun onVideoEnd()
}
