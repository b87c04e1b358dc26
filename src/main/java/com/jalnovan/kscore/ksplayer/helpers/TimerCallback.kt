package com.jalnovan.kscore.ksplayer.helpers

/**
 * Told when the pause-ad timer ends, with the item's title and subtitle and the ad unit.
 */
interface TimerCallback {
    fun onTimerFinished(title: String, subTitle: String, iu: String)
}
