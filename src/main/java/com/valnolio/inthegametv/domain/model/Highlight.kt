/*
 * Describes a game highlight clip with its label, game clock, and candidate video and thumbnail
 * URLs.
 */
package com.valnolio.inthegametv.domain.model

data class Highlight(
    val label: String,
    val description: String,
    val gameClock: Long,
    val videoClipVideoURLs: List<VideoClipVideoUrlItem>,
    val videoClipThumbnailURLs: List<VideoClipThumbnailUrlItem>
) {

    val videoThumbnail: String
        get() = videoClipThumbnailURLs.firstOrNull()?.url ?: ""

    val videoUrl: String
        get() = videoClipVideoURLs.maxByOrNull { it.bitrate }
            ?.url ?: ""
}
