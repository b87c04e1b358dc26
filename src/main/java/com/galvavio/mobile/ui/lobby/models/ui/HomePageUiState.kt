/*
 * Represents the home page as loading, failed with a message, or showing lobby items.
 */
package com.galvavio.mobile.ui.lobby.models.ui

sealed class HomePageUiState {

    data object Loading : HomePageUiState()

    data class Error(val message: String) : HomePageUiState()

    /**
     * refreshId defaults to 0 when not given.
     */
    data class Success(
        val items: List<LobbyUiItem>,
        val refreshId: Long = 0
    ) : HomePageUiState()
}
