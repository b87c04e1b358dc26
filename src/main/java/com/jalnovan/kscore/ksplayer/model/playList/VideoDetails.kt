/*
 * Holds one video's details as fields read once, at construction, from the given JSONObject
 * through the Utils getters; the nested ExtraParams is read the same way from its own object.
 * Later edits to jsonObject are not seen by these fields, while jsonObject itself stays at hand
 * for keys not copied here.
 */
package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The playlist's "videoDetails". Dates are epoch milliseconds; 0 means none.
 */
class VideoDetails(val jsonObject: JSONObject) {
    val guid: String = Utils.getJsonStringValue(jsonObject, "guid")
    val contentType: String = Utils.getJsonStringValue(jsonObject, "contentType")
    val directLink: String = Utils.getJsonStringValue(jsonObject, "directLink")
    val vid: String = Utils.getJsonStringValue(jsonObject, "vid")
    val vidId: String = Utils.getJsonStringValue(jsonObject, "vidId")
    val programName: String = Utils.getJsonStringValue(jsonObject, "programName")
    val episodeName: String = Utils.getJsonStringValue(jsonObject, "episodeName")
    val extraInfo: String = Utils.getJsonStringValue(jsonObject, "extraInfo")
    val picUrl: String = Utils.getJsonStringValue(jsonObject, "picUrl")
    val thumbnailPath: String = Utils.getJsonStringValue(jsonObject, "thumbnailPath")
    val hasAds: Boolean = Utils.getJsonBooleanValue(jsonObject, "hasAds")
    /**
     * Taken as the JSON gives it; unlike EpgItem.isLive it is never checked against the clock.
     */
    val isLive: Boolean = Utils.getJsonBooleanValue(jsonObject, "isLive")
    val programStartDate: Long = Utils.getJsonLongValue(jsonObject, "programStartDate")
    val ratingEndDate: Long = Utils.getJsonLongValue(jsonObject, "ratingEndDate")
    val extraParams: ExtraParams = ExtraParams(Utils.getJsonObject(jsonObject, "extraParams"))

    /**
     * Flags read from the nested extraParams object, not from the top level of the details.
     */
    class ExtraParams(val jsonObject: JSONObject) {
        val showEPG: Boolean = Utils.getJsonBooleanValue(jsonObject, "showEPG")
        val protectedContent: Boolean = Utils.getJsonBooleanValue(jsonObject, "protectedContent")
    }
}
