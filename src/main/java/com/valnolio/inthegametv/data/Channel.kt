/*
 * Maps a channel response onto ChannelMetadata and turns a missing slug into an empty string.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.ChannelMetadata
import com.valnolio.inthegametv.domain.model.Mute

data class Channel(
    val slug: String?,
    val additionalPageSettings: String?,
    val urlB64: String,
    val mute: MuteResponse?
) {
    companion object {
        fun Channel.toChannelMetadata(): ChannelMetadata{
            // A null mute stays null, while its missing fields become false and an empty map.
            return ChannelMetadata(
                slug = slug ?: "",
                mute = this.mute?.let { Mute(all= it.all ?: false, devices = it.devices ?: emptyMap()) }
            )
        }
    }
}
