/*
 * Holds the analytics block of a response as raw Gson JSON elements and maps it field for field
 * onto the domain FlexiAnalytics, leaving those elements unparsed.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnalytics

data class FlexiAnalyticsResponse(
    @SerializedName("id")
    val id: String?,
    val impression: JsonElement?,
    val error: JsonElement?,
    val noShow: JsonElement?,
    val complete: JsonElement?
) {
    companion object {
        fun FlexiAnalyticsResponse.toDomain(): FlexiAnalytics {
            return FlexiAnalytics(
                id = id,
                impression = impression,
                error = error,
                noShow = noShow,
                complete = complete
            )
        }
    }
}
