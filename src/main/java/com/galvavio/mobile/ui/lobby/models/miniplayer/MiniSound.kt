/*
 * Two-state sound setting for the mini player: muted or unmuted.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

enum class MiniSound {
    MUTE,
    UN_MUTE
}
