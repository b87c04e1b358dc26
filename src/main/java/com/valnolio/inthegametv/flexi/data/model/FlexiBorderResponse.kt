/*
 * Maps a border description onto FlexiBorder field by field, keeping every value as a string.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiBorder

data class FlexiBorderResponse(
    @SerializedName("id")
    val id: String?,
    val color: String,
    val opacity: String?,
    val radius: String
) {

    companion object {
        /**
         * Only id and opacity are typed nullable, so color and radius reach FlexiBorder as
         * non-null strings, copied without change.
         */
        fun FlexiBorderResponse.toDomain(): FlexiBorder {
            return FlexiBorder(
                id = id,
                color = color,
                opacity = opacity,
                radius = radius
            )
        }
    }
}
