/*
 * Sends ITGLogger a playing-state event with the given player time, a fixed duration of -1, no ad
 * metadata and the view's general context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.error.ITGLogger

internal suspend fun ITGOverlayView.sendVideoPlayingEvent(time: Long) {
    ITGLogger.sendLogEvent(
        "Video player state received: video playing",
        mapOf(
            "videoDuration" to -1,
            "videoTime" to time,
            "videoStatus" to "Playing",
            "visibleContent" to "content",
            "adMetadata" to null
        ),
        buildGeneralContext()
    )
}
