package com.valnolio.inthegametv.integration

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline

internal object Media3Utils {
    /**
     * Wall-clock time of the playback position in a live window, or null when the window has no
     * start time.
     */
    fun getCurrentLiveTime(player: Player): Long? {
        if (player.currentTimeline.isEmpty) return null
        val window = player.currentTimeline.getWindow(player.currentMediaItemIndex, Timeline.Window())
        return if (window.windowStartTimeMs == C.TIME_UNSET) null else window.windowStartTimeMs + player.currentPosition
    }
}
