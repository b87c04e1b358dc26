/*
 * Holds one lobby item as a data class of nullable fields; most fields are nested DTOs, and
 * feedItem stays a raw Gson JsonObject.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.JsonObject

/**
 * Defaults differ by field: pics and variants default to empty lists, while linkedItems and
 * backgroundGradient default to null. Every other field has no default and must be passed, though
 * null is allowed.
 */
data class ItemDto(
    val itemType: String?,
    val teaserVcmId: String?,
    val guid: String?,
    val index: Int?,
    val title: ThemeDto?,
    val subTitle: ThemeDto?,
    val date: ThemeDto?,
    val author: ThemeDto?,
    val advertiserName: ThemeDto?,
    val flach: ThemeDto?,
    val strip: ThemeDto?,
    val stamp: StampDto?,
    val button: ThemeDto?,
    val pics: List<PicDto>? = emptyList(),
    val itemUrl: ItemUrlDto?,
    val videoIndicator: Boolean?,
    val testing: Boolean?,
    val variants: List<VariantDto>? = emptyList(),
    val makoCatDFP: MakoCatDfpDto?,
    val playVideoInTeaser: PlayVideoInTeaserDto?,
    val playAudioInTeaser: PlayAudioInTeaserDto?,
    val feedItem: JsonObject?,
    val mobileEmbed: MobileEmbedDto?,
    val importance: Int?,
    val mobileAppBanner: MobileAppBannerDto?,
    val iu: String?,
    val position: Int?,
    val backgroundColor: String?,
    val linkedItems: List<LinkedItemDto>? = null,
    val backgroundGradient: GradientDto? = null,
)
