/*
 * Describes a lobby banner ad by its id, iu string and allowed sizes.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class BannerAdUi(
    override val id: String,
    val iu: String,
    val sizes: List<AdSizeUi>
) : LobbyUiItem
