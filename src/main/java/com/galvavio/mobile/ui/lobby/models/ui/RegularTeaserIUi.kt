/*
 * Immutable display data for a regular lobby teaser, which meets the ClickableLobbyItem contract
 * through its overridden id, itemUrl, domoClickJson, dfp and preload properties.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

/**
 * Only id, title and colors must be given; the defaults leave domoClickJson and dfp null, turn
 * preload off and show the divider.
 */
data class RegularTeaserIUi(
    override val id: String,
    val title: String,
    val subtitle: String?,
    val author: String?,
    val date: String?,
    val flachText: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
    val showDivider: Boolean = true
) : ClickableLobbyItem
