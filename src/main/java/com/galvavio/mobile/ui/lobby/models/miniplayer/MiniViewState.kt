/*
 * Collapsed and expanded mini player layouts, told apart by scroll, swipe or default cause.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

enum class MiniViewState {
    COLLAPSED_BY_SCROLL,
    COLLAPSED_BY_SWIPE,
    EXPANDED_DEFAULT,
    EXPANDED_FROM_SWIPE
}
