/*
 * Named skin style with background and logo image strings, each optional.
 */
package com.galvavio.mobile.ui.header.dto

data class HeaderSkinStyleDto(
    val name: String?,
    val mobileBackground: String?,
    val subChannelBackground: String?,
    val logoImage: String?
)
