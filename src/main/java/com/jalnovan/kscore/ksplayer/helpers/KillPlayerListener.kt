package com.jalnovan.kscore.ksplayer.helpers

/**
 * Called once the player has been released.
 */
fun interface KillPlayerListener {
    fun onKilled()
}
