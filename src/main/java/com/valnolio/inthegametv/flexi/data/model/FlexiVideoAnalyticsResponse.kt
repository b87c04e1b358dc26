/*
 * Carries video analytics payload fields as raw Gson JsonElement values and maps them one-to-one
 * into a domain FlexiVideoAnalytics.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics

data class FlexiVideoAnalyticsResponse(
    @SerializedName("id") val id: String?,
    val impression: JsonElement?,
    val start: JsonElement?,
    val firstQuartile: JsonElement?,
    val midpoint: JsonElement?,
    val thirdQuartile: JsonElement?,
    val complete: JsonElement?
) {
    companion object {
        /**
         * No field is parsed or defaulted: each JsonElement, null or not, is passed through
         * unchanged, so the domain object holds the same unparsed JSON shapes as the payload.
         */
        fun FlexiVideoAnalyticsResponse.toDomain(): FlexiVideoAnalytics {
            return FlexiVideoAnalytics(
                id = id,
                impression = impression,
                start = start,
                firstQuartile = firstQuartile,
                midpoint = midpoint,
                thirdQuartile = thirdQuartile,
                complete = complete
            )
        }
    }
}
