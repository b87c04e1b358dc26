/*
 * Models one primary report; creationTime is a non-null Long, while the text fields may be absent.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.annotations.SerializedName

data class FirstReportDto(
    @SerializedName("creation_time") val creationTime: Long,
    val title: String?,
    val text: String?,
    @SerializedName("more_details_text") val moreDetailsText: String?
)
