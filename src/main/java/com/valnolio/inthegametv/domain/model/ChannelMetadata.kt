/*
 * Pairs a channel slug with Mute settings, which may be null.
 */
package com.valnolio.inthegametv.domain.model

data class ChannelMetadata(
    val slug: String,
    val mute: Mute?
)
