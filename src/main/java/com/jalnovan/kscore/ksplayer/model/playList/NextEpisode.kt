/*
 * Describes a following item as eight strings, each defaulting to empty, and is Serializable for
 * Java serialization.
 */
package com.jalnovan.kscore.ksplayer.model.playList

import java.io.Serializable

data class NextEpisode(
    val vcmId: String = "",
    val extraInfo: String = "",
    val title: String = "",
    val picUrl: String = "",
    val mobilePicUrl: String = "",
    val pageUrl: String = "",
    val channelId: String = "",
    val galleryChannelId: String = ""
) : Serializable
