/*
 * Video entry shared by the header's live button and the response's mini player. It carries
 * ordering, type, click and teaser settings, all nullable.
 */
package com.galvavio.mobile.ui.header.dto

import com.galvavio.mobile.ui.lobby.models.dto.DomoClickDto
import com.galvavio.mobile.ui.lobby.models.dto.PlayVideoInTeaserDto

data class HeaderVideoItemDto(
    val orderingId: String?,
    val itemType: String?,
    val domoClick: DomoClickDto?,
    val playVideoInTeaser: PlayVideoInTeaserDto?,
)
