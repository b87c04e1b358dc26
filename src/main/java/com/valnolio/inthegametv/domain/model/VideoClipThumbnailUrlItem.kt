/*
 * Wraps one thumbnail URL string of a video clip as a value type.
 */
package com.valnolio.inthegametv.domain.model

data class VideoClipThumbnailUrlItem(
    val url: String
)
