/*
 * Header's live item, with display text, an image, channel fields and teaser playback settings.
 * Every field is nullable, so consumers must handle any value missing from the response.
 */
package com.galvavio.mobile.ui.header.dto

import com.galvavio.mobile.ui.lobby.models.dto.PlayVideoInTeaserDto

data class HeaderItemLiveDto(
    val itemType: String?,
    val screenName: String?,
    val guid: String?,
    val title: String?,
    val image: String?,
    val itemMakoCatDFP: String?,
    val itemChannelId: String?,
    val itemChannelName: String?,
    val playVideoInTeaser: PlayVideoInTeaserDto?,
)
