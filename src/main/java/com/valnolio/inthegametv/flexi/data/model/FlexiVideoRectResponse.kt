/*
 * Carries a rectangle's id, position and size as nullable strings and maps them one to one into
 * FlexiVideoRect, with no parsing or defaults.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect

data class FlexiVideoRectResponse(
    @SerializedName("id") val id: String?,
    val x: String?,
    val y: String?,
    val width: String?,
    val height: String?
) {
    companion object {
        /**
         * The receiver is non-null here, unlike the metadata mapper.
         */
        fun FlexiVideoRectResponse.toDomain(): FlexiVideoRect {
            return FlexiVideoRect(
                id = this.id,
                x = this.x,
                y = this.y,
                width = this.width,
                height = this.height
            )
        }
    }
}
