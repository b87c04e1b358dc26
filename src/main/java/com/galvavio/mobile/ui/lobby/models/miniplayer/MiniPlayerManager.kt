/*
 * Keeps one shared mini player payload in a singleton, which a JSON object replaces and a getter
 * reads back. setMiniPlayerData reads the top-level fields, the playVideoInTeaser object and the
 * domoPlay object nested inside it. From these it builds MiniPlayerDomoPlay, then
 * PlayVideoInTeaser, then MiniPlayerData, and stores the result.
 */
package com.galvavio.mobile.ui.lobby.models.miniplayer

import com.galvavio.mobile.ui.webView.models.PlayVideoInTeaser
import org.json.JSONObject

object MiniPlayerManager {
    private var miniPlayerData: MiniPlayerData = MiniPlayerData()

    fun getMiniPlayerData(): MiniPlayerData {
        return miniPlayerData
    }

    /**
     * A null argument leaves the stored data unchanged; a non-null one replaces it in full, and
     * any missing key falls back to a default.
     */
    fun setMiniPlayerData(data: JSONObject?) {
        data?.let {
            val domoClick = it.optJSONObject("domoClick") ?: JSONObject()
            val playVideoInTeaser = it.optJSONObject("playVideoInTeaser")
            val domoPlay = it.optJSONObject("playVideoInTeaser")?.optJSONObject("domoPlay")

            val orderingId = it.optString("orderingId")
            val videoVcmId = playVideoInTeaser?.optString("videoVcmId") ?: ""
            val videoChannelId = playVideoInTeaser?.optString("videoChannelId") ?: ""
            val videoGalleryChannelId = playVideoInTeaser?.optString("videoGalleryChannelId") ?: ""
            val isLive = playVideoInTeaser?.optBoolean("isLive") ?: false
            val contentType = domoPlay?.optString("content_type") ?: ""
            val channelId = domoPlay?.optString("channel_id") ?: ""
            // When domoPlay is present but has no channel_depth, optInt yields 0, so -1 appears
            // only when domoPlay itself is missing.
            val channelDepth = domoPlay?.optInt("channel_depth") ?: -1
            val itemId = domoPlay?.optString("item_id") ?: ""
            val playerContainerId = domoPlay?.optString("player_container_id") ?: ""

            val miniPlayer = MiniPlayerDomoPlay(
                contentType = contentType,
                channelId = channelId,
                channelDepth = channelDepth,
                itemId = itemId,
                playerContainerId = playerContainerId
            )

            val playVideo = PlayVideoInTeaser(
                videoVcmId = videoVcmId,
                videoChannelId = videoChannelId,
                videoGalleryChannelId = videoGalleryChannelId,
                isLive = isLive,
                domoPlay = miniPlayer,
                domoPlayJson = domoPlay ?: JSONObject()
            )

            miniPlayerData = MiniPlayerData(
                orderingId = orderingId,
                domoClick = domoClick,
                playVideoInTeaser = playVideo
            )
        }
    }
}
