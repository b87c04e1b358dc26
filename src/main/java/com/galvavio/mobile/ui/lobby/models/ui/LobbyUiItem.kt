/*
 * Common type for lobby page entries; each implementer must expose a string id.
 */
package com.galvavio.mobile.ui.lobby.models.ui

interface LobbyUiItem {
    val id: String
}
