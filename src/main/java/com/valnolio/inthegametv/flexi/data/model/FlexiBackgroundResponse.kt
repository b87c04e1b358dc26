/*
 * Maps a background description onto FlexiBackground, passing image, color and opacity through as
 * strings and converting nested frame metadata with that type's own mapper.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground

data class FlexiBackgroundResponse(
    @SerializedName("id")
    val id: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    val frames: FlexiVideoMetadataResponse?
) {
    companion object {
        fun FlexiBackgroundResponse.toDomain(): FlexiBackground {
            return FlexiBackground(
                id = id,
                image = image,
                color = color,
                opacity = opacity,
                frames = with(FlexiVideoMetadataResponse) { frames?.toDomain() }
            )
        }
    }
}
