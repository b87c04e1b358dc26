/*
 * Lobby item for an advertising teaser, carrying display text, image, colors and the
 * ClickableLobbyItem fields. showDivider defaults to true and preload to false.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

data class AdvertisingTeaserIUi(
    override val id: String,
    val title: String,
    val advertiserName: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
    val showDivider: Boolean = true
) : ClickableLobbyItem
