/*
 * Builds a Video from a JSONObject through Utils.getJsonStringValue.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class VideoFactory {
    companion object {
        fun createVideoFromJson(json: JSONObject): Video {
            val domoPlay = Utils.getJsonStringValue(json, "domoPlay")
            val videoUrl = Utils.getJsonStringValue(json, "videoUrl")
            // When "videoUrl" reads as blank, the "videoURL" key is read instead, so JSON using
            // either spelling fills videoUrl.
            return Video(
                domoPlay = domoPlay,
                videoUrl = videoUrl.ifBlank { Utils.getJsonStringValue(json, "videoURL") }
            )
        }
    }
}
