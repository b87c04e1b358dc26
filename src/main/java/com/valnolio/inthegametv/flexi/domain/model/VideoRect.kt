package com.valnolio.inthegametv.flexi.domain.model

/**
 * A rect in pixels: margins from the container's top-left corner and the size.
 */
data class VideoRect(
    val xMargin: Double,
    val yMargin: Double,
    val width: Double,
    val height: Double
)
