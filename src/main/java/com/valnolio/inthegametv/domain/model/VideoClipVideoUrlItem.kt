/*
 * Pairs a video clip URL with its integer bitrate; equality compares both.
 */
package com.valnolio.inthegametv.domain.model

data class VideoClipVideoUrlItem(
    val url: String,
    val bitrate: Int
)
