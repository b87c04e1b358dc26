/*
 * Carries the domoPlay fields of a teaser; channelDepth defaults to -1, and the other fields
 * default to empty strings.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

data class MiniPlayerDomoPlay(
    val contentType: String = "",
    val channelId: String = "",
    val channelDepth: Int = -1,
    val itemId: String = "",
    val playerContainerId: String = "",
)
