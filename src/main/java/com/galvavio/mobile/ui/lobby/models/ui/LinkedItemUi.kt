package com.galvavio.mobile.ui.lobby.models.ui

/**
 * UI-specific model for a linked item.
 */
data class LinkedItemUi(
    val id: String,
    val title: String,
    val titleColor: String?,
    val imageUrl: String?,
    val itemUrl: String?,
    val domoClickJson: String? = null
)
