/*
 * Pairs a skin guid with its style values; either may be missing.
 */
package com.galvavio.mobile.ui.header.dto

data class HeaderSkinDto(
    val guid: String?,
    val skin: HeaderSkinStyleDto?
)
