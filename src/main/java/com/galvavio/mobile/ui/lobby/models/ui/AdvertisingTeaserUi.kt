/*
 * Holds the display data for one advertising teaser in the lobby and exposes it through the
 * ClickableLobbyItem contract.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

/**
 * When omitted, domoClickJson and dfp default to null and preload defaults to false.
 */
data class AdvertisingTeaserUi(
    override val id: String,
    val title: String,
    val advertiserName: String?,
    val advertiserNameColor: String?,
    val flachText: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
): ClickableLobbyItem
