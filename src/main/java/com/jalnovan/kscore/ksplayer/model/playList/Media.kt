package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * One playable stream of a playlist. fromLB and toLB are set by Playlist.selectMedia; token is set
 * once a token has been fetched for url. startIn is in milliseconds, duration in seconds.
 */
class Media(val jsonObject: JSONObject) {
    val cdnLB: Int = Utils.getJsonIntValue(jsonObject, "cdnLB")
    var fromLB: Int = 0
    var toLB: Int = 0
    val url: String = Utils.getJsonStringValue(jsonObject, "url")
    var token: String = ""
    val cdn: String = Utils.getJsonStringValue(jsonObject, "cdn")
    val startIn: Long = Utils.getJsonLongValue(jsonObject, "startIn")
    val duration: Long = Utils.getJsonLongValue(jsonObject, "duration")
    val mimeType: String = Utils.getJsonStringValue(jsonObject, "mimeType")
}
