/*
 * Holds sizes and iu as strings plus a preload flag, all nullable.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class MobileAppBannerDto(
    val sizes: String?,
    val iu: String?,
    val preload: Boolean?,
)
