/*
 * Holds an intro segment's start and end times, read from two float keys of a JSON object, with a
 * check that the span is non-empty.
 */
package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

data class Intro(
    val startTime: Float = 0f,
    val endTime: Float = 0f
) {
    /**
     * True only when end is strictly after start, so the default 0 to 0 instance and any reversed
     * span are invalid.
     */
    fun isValid(): Boolean {
        return endTime > startTime
    }

    companion object {
        fun from(json: JSONObject): Intro {
            return Intro(
                Utils.getJsonFloatValue(json, "startTime"),
                Utils.getJsonFloatValue(json, "endTime")
            )
        }
    }
}
