package com.galvavio.mobile.ui.lobby.models.dto

/**
 * DTO for Variant
 */
data class VariantDto(
    val id: Int?,
    val title: ThemeDto?,
    val subtitle: ThemeDto?,
    val pics: List<PicDto>?,
    val itemUrl: ItemUrlDto?
)
