package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont

/**
 * Flexi font response object
 */
data class FlexiFontResponse(
    /** The id of the element */
    @SerializedName("id")
    val id: String?,
    /** Font size */
    val size: String?,
    /** Line height */
    val lineHeight: String?,
    /** Font color */
    val color: String?,
    /** Font name */
    val name: String?,
    /** Horizontal text alignment */
    @SerializedName("align-horizontal") val alignHorizontal: String?,
    /** Vertical text alignment */
    @SerializedName("align-vertical") val alignVertical: String?,
) {
    companion object {
        /**
         * A plain field-for-field copy. size, lineHeight and the alignments stay unparsed strings,
         * and null fields stay null.
         */
        fun toDomain(response: FlexiFontResponse): FlexiFont =
            FlexiFont(
                id = response.id,
                size = response.size,
                lineHeight = response.lineHeight,
                color = response.color,
                family = response.name,
                alignHorizontal = response.alignHorizontal,
                alignVertical = response.alignVertical,
            )
    }
}
