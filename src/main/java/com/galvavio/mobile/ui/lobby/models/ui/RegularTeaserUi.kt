/*
 * Immutable display data for a regular lobby teaser that also carries a hasVideo flag, and meets
 * ClickableLobbyItem through its overridden constructor properties.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

/**
 * As a data class, equality and copy() cover every constructor field, including hasVideo and
 * isFirst, which defaults to false.
 */
data class RegularTeaserUi(
    override val id: String,
    val title: String,
    val subtitle: String?,
    val author: String?,
    val date: String?,
    val flachText: String?,
    val imageUrl: String?,
    override val itemUrl: String?,
    val hasVideo: Boolean,
    val colors: ItemColorsUi,
    override val domoClickJson: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
    val isFirst: Boolean = false
) : ClickableLobbyItem
