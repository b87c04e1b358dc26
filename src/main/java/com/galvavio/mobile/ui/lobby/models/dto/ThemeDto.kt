package com.galvavio.mobile.ui.lobby.models.dto

/**
 * DTO for Theme
 */
data class ThemeDto(
    val text: String?,
    val textColor: String?,
    val backgroundColor: String?,
    val backgroundGradient: GradientDto?,
    val picUrl: String?,
    val url: String?,
    val domoClick: com.galvavio.mobile.ui.lobby.models.dto.DomoClickDto?
)
