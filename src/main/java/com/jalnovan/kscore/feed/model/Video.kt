/*
 * Holds a video's play string and URL, both empty by default.
 */
package com.jalnovan.kscore.feed.model

data class Video(
    val domoPlay: String = "",
    val videoUrl: String = ""
)
