/*
 * Holds the raw string fields of a video metadata payload and converts them into a domain
 * FlexiVideoMetadata, parsing numbers and the flag and filling defaults when a field is missing or
 * unparsable.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

data class FlexiVideoMetadataResponse(
    @SerializedName("id") val id: String?,
    val enable: String?,
    val sheetSize: String?,
    val fps: String?,
    val width: String?,
    val height: String?,
    val baseUrl: String?
) {
    companion object {
        /**
         * A null receiver returns null. Only the exact strings "true" and "false" parse, so
         * anything else disables; fps above 30 or unparsable becomes 22 (so "60" gives 22), and a
         * null or empty baseUrl takes the environment URL, else a fixed stream address.
         */
        internal fun FlexiVideoMetadataResponse?.toDomain(): FlexiVideoMetadata? {
            return this?.let { response ->
                FlexiVideoMetadata(
                    id = response.id,
                    enabled = response.enable?.toBooleanStrictOrNull() ?: false, // Convert "true"/"false"/... to Boolean
                    sheetSize = response.sheetSize,
                    fps = response.fps?.toIntOrNull()?.takeIf { it <= 30 } ?: 22, // Convert to Int
                    width = response.width?.toIntOrNull() ?: 852, // Convert to Int
                    height = response.height?.toIntOrNull() ?: 480, // Convert to Int
                    baseUrl = if (response.baseUrl.isNullOrEmpty())
                        LibraryModule.environment.mcURL ?: "https://stream.inthegame.io/"
                    else response.baseUrl, // Fallback for baseUrl
                )
            }
        }
    }
}
