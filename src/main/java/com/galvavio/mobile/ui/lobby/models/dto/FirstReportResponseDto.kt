/*
 * Wraps the optional report read from the "PrimaryReport" JSON key.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.annotations.SerializedName

data class FirstReportResponseDto(
    @SerializedName("PrimaryReport") val primaryReport: FirstReportDto?
)
