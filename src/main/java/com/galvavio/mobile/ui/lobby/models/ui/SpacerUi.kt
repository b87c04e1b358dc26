/*
 * Lobby item carrying only an id, so spacers with equal ids are equal.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class SpacerUi(
    override val id: String,
) : LobbyUiItem
