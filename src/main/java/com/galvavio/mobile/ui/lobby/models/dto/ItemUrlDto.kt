/*
 * Pairs a nullable url string with a nullable DomoClickDto.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class ItemUrlDto(
    val url : String?,
    val domoClick : DomoClickDto?,
)
