/*
 * Lobby item holding titled short video entries plus optional colors and logos; data class
 * equality also compares the item list.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class ShortsComponentUi(
    override val id: String,
    val title: String,
    val titleColor: String?,
    val backgroundColor: String?,
    val gradientStartColor: String?,
    val gradientEndColor: String?,
    val componentLogo: String?,
    val componentRightLogo: String?,
    val feedUrl: String,
    val items: List<ShortUiItem>,
) : LobbyUiItem
