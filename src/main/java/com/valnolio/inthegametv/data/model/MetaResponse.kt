/*
 * Holds optional channel metadata (image, stream URL, name, extra settings) and maps it to the
 * domain Meta.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.domain.model.Meta

data class MetaResponse(
    val image: String?,
    val streamUrl: String?,
    val name: String?,
    val extraSettings: String?
) {
    companion object {
        /**
         * A null response still yields a Meta with all four fields null, so callers never receive
         * a null Meta.
         */
        fun MetaResponse?.toDomain(): Meta {
            return this?.let {
                Meta(
                    image = image,
                    streamUrl = streamUrl,
                    name = name,
                    extraSettings = extraSettings
                )
            } ?: Meta(
                image = null,
                streamUrl = null,
                name = null,
                extraSettings = null
            )
        }
    }
}
