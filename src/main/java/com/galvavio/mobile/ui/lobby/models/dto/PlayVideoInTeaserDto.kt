package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.JsonObject

/**
 * DTO for PlayVideoInTeaser
 */
data class PlayVideoInTeaserDto(
    val videoVcmId: String?,
    val videoChannelId: String?,
    val videoGalleryChannelId: String?,
    val isLive: Boolean?,
    val playInTeaser: Boolean?,
    val domoPlay: JsonObject?,
    val videoUrl: String?,
    val publishDate: Long?,
    val videoFlachText: String?,
    val videoFlachTextColor: String?,
    val videoFlachBackgroundColor: String?,
    val trailer: String?,
    val fullEpisode: Boolean?
)
