/*
 * Holds one mini player payload: an ordering id, the raw click JSON object and the teaser playback
 * settings.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

import com.galvavio.mobile.ui.webView.models.PlayVideoInTeaser
import org.json.JSONObject

data class MiniPlayerData(
    val orderingId: String = "",
    val domoClick: JSONObject = JSONObject(),
    val playVideoInTeaser: PlayVideoInTeaser = PlayVideoInTeaser()
)
