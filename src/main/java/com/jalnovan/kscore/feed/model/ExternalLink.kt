/*
 * Describes a link's URL, text, placement and domoClick value.
 */
package com.jalnovan.kscore.feed.model

data class ExternalLink(
    val url: String = "",
    val text: String = "",
    val place: Place = Place.none,
    val domoClick: String = "",
)
