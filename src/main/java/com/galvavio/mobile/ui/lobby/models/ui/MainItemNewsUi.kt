/*
 * Carries the display data for one lobby news teaser; id, itemUrl, domoClickJson, dfp and preload
 * are the members it exposes through ClickableLobbyItem to code that handles clickable lobby
 * items.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.galvavio.mobile.ui.lobby.models.ads.DFP

/**
 * Every field from linkedItems onward has a default (empty, null or false), so callers may omit
 * them; equality and copy cover all constructor fields.
 */
data class MainItemNewsUi(
    override val id: String,
    val title: String,
    val subtitle: String?,
    override val itemUrl: String?,
    val imageUrl: String?,
    val author: String?,
    val date: String?,
    val videoVcmId: String?,
    val videoChannelId: String?,
    val videoGalleryChannelId: String?,
    val isLive: Boolean,
    val playInTeaser: Boolean,
    val domoPlayJson: String?,
    override val domoClickJson: String?,
    val flachText: String?,
    val colors: ItemColorsUi,
    val linkedItems: List<LinkedItemUi> = emptyList(),
    val stampText: String? = null,
    val stampIconUrl: String? = null,
    override val dfp: DFP? = null,
    override val preload: Boolean = false,
    val gradientStartColor: String? = null,
    val gradientEndColor: String? = null,
    val hasVideo: Boolean = false
) : ClickableLobbyItem
