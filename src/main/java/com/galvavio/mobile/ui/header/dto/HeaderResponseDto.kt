/*
 * Top-level body returned by the header request; any section, including the timestamps, may be
 * null.
 */
package com.galvavio.mobile.ui.header.dto

data class HeaderResponseDto(
    val lastUpdate: String?,
    val timestamp: Long?,
    val header: HeaderDto?,
    val miniPlayer: HeaderVideoItemDto?,
    val itemLive: HeaderItemLiveDto?
)
