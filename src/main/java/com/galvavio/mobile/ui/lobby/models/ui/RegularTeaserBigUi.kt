/*
 * Immutable display data for a big regular lobby teaser; author, date, flachText, image and link
 * may be null, while click JSON, dfp and preload default to null, null and false.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

data class RegularTeaserBigUi(
    override val id: String,
    val title: String,
    val author: String?,
    val date: String?,
    val flachText: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
) : ClickableLobbyItem
