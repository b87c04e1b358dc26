package com.galvavio.mobile.ui.lobby.models.ui

/**
 * A UI-specific, descriptive representation of item colors.
 */
data class ItemColorsUi(
    val titleColor: String? = null,
    val subtitleColor: String? = null,
    val authorColor: String? = null,
    val dateColor: String? = null,
    val flachTextColor: String? = null,
    val flachBackgroundColor: String? = null,
    val stampTextColor: String? = null,
    val stampBackgroundColor: String? = null,
    val buttonTextColor: String? = null
)
