package com.galvavio.mobile.ui.lobby.models.dto

/**
 * DTO for Stamp
 */
data class StampDto(
    val text: String?,
    val textColor: String?,
    val backgroundColor: String?,
    val url: String?
)
