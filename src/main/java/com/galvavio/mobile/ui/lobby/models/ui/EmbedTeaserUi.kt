/*
 * Gives an embedded teaser's size and non-null URL; it is not a ClickableLobbyItem.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class EmbedTeaserUi(
    override val id: String,
    val width: Int,
    val height: Int,
    val itemUrl: String,
    val domoClickJson: String? = null,
) : LobbyUiItem
