/*
 * Holds the display data for a lobby opinion-round teaser and exposes its clickable members
 * through ClickableLobbyItem.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

/**
 * Click JSON, ad slot and preload default to null, null and false.
 */
data class OpinionRoundTeaserMainUi(
    override val id: String,
    val title: String,
    val author: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
) : ClickableLobbyItem
