package com.jalnovan.kscore.ksplayer.model.epg

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * One program of the EPG. Times are epoch milliseconds; an endTime of 0 means the end is not
 * known. An item built from an empty JSONObject stands for "none".
 */
data class EpgItem(val jsonObject: JSONObject) {
    var startTime: Long = Utils.getJsonLongValue(jsonObject, "startTime")
    var endTime: Long = Utils.getJsonLongValue(jsonObject, "endTime")
    var isPlaying: Boolean = false

    fun isLive(): Boolean = System.currentTimeMillis().let { now ->
        if (endTime == 0L) startTime in 1..now else now in startTime until endTime
    }

    fun isNotEmpty(): Boolean = Utils.isNotEmpty(jsonObject)
}
