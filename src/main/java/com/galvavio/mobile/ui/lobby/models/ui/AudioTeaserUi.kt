package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

// محتوای صوتی
data class AudioTeaserUi(
    override val id: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val audioUrl: String?,
    val isLive: Boolean,
    val domoPlayJson: String?,
    override val itemUrl: String?,
    override val domoClickJson: String?,
    val colors: ItemColorsUi,
    override val dfp: DFP? = null,
    override val preload: Boolean = false
) : ClickableLobbyItem
