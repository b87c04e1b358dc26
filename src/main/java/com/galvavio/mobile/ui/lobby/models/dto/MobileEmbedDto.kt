/*
 * Carries an Int width and height, an itemUrl string and a DomoClickDto, each nullable.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class MobileEmbedDto(
val width: Int?,
val height: Int?,
val itemUrl: String?,
val domoClick: DomoClickDto?,
)
