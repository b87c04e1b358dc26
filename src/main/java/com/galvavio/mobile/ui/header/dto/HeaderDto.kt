/*
 * Header block holding an ordering guid, its skin and a live-button video item, all nullable.
 */
package com.galvavio.mobile.ui.header.dto

data class HeaderDto(
    val megaOrderingGuid: String?,
    val headerSkin: HeaderSkinDto?,
    val liveButton: HeaderVideoItemDto?
)
