/*
 * Groups two ids, an ItemUrlDto, a ThemeDto title and pics; the constructor sets pics to an empty
 * list when it is omitted.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class LinkedItemDto(
    val teaserVcmId: String?,
    val guid : String?,
    val itemUrl: ItemUrlDto?,
    val title : ThemeDto?,
    val pics : List<PicDto>?=listOf()
)
