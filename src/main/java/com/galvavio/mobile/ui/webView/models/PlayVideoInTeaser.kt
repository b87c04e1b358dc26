/*
 * Carries the data for playing a video in a teaser: ids, a live flag, and the play payload as both
 * a model object and raw JSON.
 */
package com.galvavio.mobile.ui.webView.models

import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerDomoPlay
import org.json.JSONObject

data class PlayVideoInTeaser(
    val videoVcmId: String = "",
    val videoChannelId: String = "",
    val videoGalleryChannelId: String = "",
    val isLive: Boolean = false,
    val domoPlay: MiniPlayerDomoPlay = MiniPlayerDomoPlay(),
    val domoPlayJson: JSONObject = JSONObject()
)
