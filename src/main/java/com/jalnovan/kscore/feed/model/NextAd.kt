/*
 * Pairs a loaded ad payload with its ad id and ad unit name.
 */
package com.jalnovan.kscore.feed.model

data class NextAd (
    val ad: NextAdPayload,
    val adId: String = "",
    val adUnitName: String = "",

    )
