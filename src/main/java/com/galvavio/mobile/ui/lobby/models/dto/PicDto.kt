/*
 * Pairs a url with a backgroundColor string, either of which may be null.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class PicDto(
    val url : String?,
    val backgroundColor: String?)
