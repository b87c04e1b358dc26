/*
 * Converts lobby data objects into UI models. The home page becomes a success state whose first
 * regular teaser is flagged, and an ad-unit object becomes a DFP built from its custom parameters.
 */
package com.galvavio.mobile.ui.lobby.mapper

import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.lobby.models.dto.HomePageDto
import com.galvavio.mobile.ui.lobby.models.dto.MakoCatDfpDto
import com.galvavio.mobile.ui.lobby.models.ui.HomePageUiState
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserUi
import org.json.JSONObject

fun HomePageDto.toUiState(lotteryNumber: Int? = null): HomePageUiState.Success {
    // Each component's items first get the variant chosen by lotteryNumber, then are flattened
    // into one UI list; a component whose items are null keeps null items.
    val uiItems = components
        .map { component ->
            val adjustedItems = component.items?.map { item ->
                item.applyVariant(lotteryNumber)
            }
            component.copy(items = adjustedItems)
        }
        .flatMap { it.toUiItems() }
        .toMutableList()
    // Find the first RegularTeaserUi and apply isFirst
    val firstRegularIndex = uiItems.indexOfFirst { it is RegularTeaserUi }
    // An index of -1 means no regular teaser exists, and the list is then returned unchanged.
    if (firstRegularIndex != -1) {
        uiItems[firstRegularIndex] = (uiItems[firstRegularIndex] as RegularTeaserUi).copy(isFirst = true)
    }

    return HomePageUiState.Success(items = uiItems)
}
fun MakoCatDfpDto.toDfp(makoPage: String = ""): DFP {
    val custParams = JSONObject().apply {
        // Inside apply this reads the data object's map; a null map leaves the JSON object empty.
        custParams?.forEach { (key, value) ->
            put(key, value)
        }
    }
    // A missing iu is passed on as an empty string.
    return DFP.from(iu ?: "", custParams, makoPage)
}
