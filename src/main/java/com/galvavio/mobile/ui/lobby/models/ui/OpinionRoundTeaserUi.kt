/*
 * Immutable display data for an opinion-round lobby teaser; author, image and link may be null,
 * and divider shows by default.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

data class OpinionRoundTeaserUi(
    override val id: String,
    val title: String,
    val author: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
    val showDivider: Boolean = true,
) : ClickableLobbyItem
