/*
 * Playback states for the mini player, including several separate reasons why playback is blocked.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

enum class MiniStatus {
    UNKNOWN,
    READY_TO_START,
    PLAYING,
    STOPPED,
    STOP_AND_RESUME,
    STOP_WATCH_TIME,
    BLOCKED_FROM_PLAYING,
    BLOCKED_FROM_APP_SETTINGS,
    BLOCKED_UNTIL_NEXT_SESSION,
    NOT_AVAILABLE
}
