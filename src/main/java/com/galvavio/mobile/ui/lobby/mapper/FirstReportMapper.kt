/*
 * Maps a first-report DTO to its UI model, basing the id on creationTime and turning null texts
 * into empty strings.
 */
package com.galvavio.mobile.ui.lobby.mapper

import com.galvavio.mobile.ui.lobby.models.dto.FirstReportDto
import com.galvavio.mobile.ui.lobby.models.ui.FirstReportUi

fun FirstReportDto.toUiItem(): FirstReportUi {
    return FirstReportUi(
        id = "first_report_$creationTime",
        title = title ?: "",
        text = text ?: "",
        moreDetailsText = moreDetailsText ?: "",
    )
}
