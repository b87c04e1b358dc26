/*
 * Parses a playlist JSON object into main, caption and clean Media lists, each sorted by
 * descending cdnLB, plus video details, next episode, credits and ad values from makoCatDFP.
 * Playback uses mediaForPlay: selectMedia sets streamTimeFrame, may swap in the clean list and
 * moves a weighted random pick to the front, where selectedMedia reads it, and nextMedia drops the
 * front entry to fall back to the next.
 */
package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.StreamTimeFrame
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class Playlist(val jsonObject: JSONObject) {

    /**
     * Fixed at construction, so hasNext and hasMedia stay false for an empty playlist whatever the
     * lists hold.
     */
    val isEmpty = Utils.isEmpty(jsonObject)
    val isNotEmpty = !isEmpty

    var consumer: String = ""
    var makoCatDFP = Utils.getJsonObject(jsonObject,"makoCatDFP")
    private val medias: ArrayList<Media> = ArrayList()
    val ccMedias: ArrayList<Media> = ArrayList()
    private val mediaClean: ArrayList<Media> = ArrayList()

    private var mediaForPlay: ArrayList<Media> = ArrayList()


    val videoDetails: VideoDetails = VideoDetails(Utils.getJsonObject(jsonObject,"videoDetails"))
    val virtualChannels: List<String> = Utils.getJsonArray(jsonObject,"virtualChannels").toStringList()
    var nextEpisode: NextEpisode = NextEpisodeFactory.create(Utils.getJsonObject(jsonObject,"nextEpisode"))
    val serviceCreditsTime: Float = Utils.getJsonFloatValue(jsonObject,"creditsTime")
    /**
     * Starts from the service value but is writable, so serviceCreditsTime keeps the original.
     */
    var creditsTime: Float = serviceCreditsTime
    val intro: Intro? = Intro.from(Utils.getJsonObject(jsonObject,"intro"))

    var streamTimeFrame: StreamTimeFrame = StreamTimeFrame.DEFAULT

    val custParams
        get() =   Utils.getJsonObject(makoCatDFP, "cust_params").toString()

    val iu
        get() =  Utils.getJsonStringValue(makoCatDFP, "iu")

    val selectedMedia: Media
        get() : Media {
            // Returns a Media built from an empty object when nothing is left, so callers never
            // get null.
            return if (mediaForPlay.size > 0) mediaForPlay[0] else return Media(JSONObject())
        }

    val hasNext: Boolean
        get() = isNotEmpty && mediaForPlay.size > 1

    val hasMedia: Boolean
        get() = isNotEmpty && mediaForPlay.size > 0

    val isLive: Boolean
        get() = videoDetails.isLive

    val isNotLive: Boolean
        get() = !isLive

    init {
        val medias = if (!jsonObject.isNull("media"))  jsonObject.getJSONArray("media") else JSONArray()
        for (i in 0 until medias.length()) {
            val item: JSONObject = medias.getJSONObject(i)
            this.medias.add(Media(item))
        }
        if (this.medias.size > 1) {
            this.medias.sortByDescending { it.cdnLB }
        }
        // Assigns the same list, not a copy, so reordering or removal through mediaForPlay also
        // changes medias.
        mediaForPlay = this.medias

        val mediaCC = if (!jsonObject.isNull("mediaCc")) jsonObject.getJSONArray("mediaCc") else JSONArray()
        for (i in 0 until mediaCC.length()) {
            val item: JSONObject = mediaCC.getJSONObject(i)
            ccMedias.add(Media(item))
        }
        if (ccMedias.size > 1)  ccMedias.sortByDescending { it.cdnLB }

        val mc = if (!jsonObject.isNull("mediaClean")) jsonObject.getJSONArray("mediaClean") else JSONArray()
        for (i in 0 until mc.length()) {
            val item: JSONObject = mc.getJSONObject(i)
            mediaClean.add(Media(item))
        }
        if (mediaClean.size > 1) mediaClean.sortByDescending { it.cdnLB }

    }


    // Picks a media at random, weighted by its cdnLB share, and moves it to the front
    fun selectMedia(isClean: Boolean = false): Media = run {
        // Runs before the reorder below, so the live start-over check reads the entry that was at
        // the front before this pick.
        setStreamTimeFrame()
        if (isClean && mediaClean.isNotEmpty()) {
            // Stays aliased to mediaClean afterward; a later call with isClean false does not
            // switch back.
            mediaForPlay = mediaClean
        }
        if (mediaForPlay.isNotEmpty()) {
            var fTo = 0
            for (i in 0 until mediaForPlay.size) {
                mediaForPlay[i].fromLB = fTo
                fTo += mediaForPlay[i].cdnLB
                mediaForPlay[i].toLB = fTo
            }
            // Example: cdnLB 60, 30, 10 gives ranges 0–60, 60–90, 90–100; a draw of 60 matches the
            // first entry because both bounds are inclusive and the loop stops at the first hit.
            val randomValue = (1..fTo).random()
            for (i in mediaForPlay) {
                if (i.fromLB <= randomValue && randomValue <= i.toLB) {
                    mediaForPlay.remove(i)
                    mediaForPlay.add(0, i)
                    break
                }
            }
            return selectedMedia
        }
        Media(JSONObject())
    }

    fun nextMedia() = run {
        if (mediaForPlay.size > 1) {
            mediaForPlay.removeAt(0)
            // Returns the new front, which selectedMedia also reports; with one entry or none the
            // list is left as is.
            mediaForPlay[0]
        } else {
            Media(JSONObject())
        }
    }

    val domoPlay: JSONObject get() {
        return Utils.getJsonObject(jsonObject,"domoPlay")
    }

    fun setStreamTimeFrame() {
        streamTimeFrame =
            if (isLive) {
            if (selectedMedia.startIn > 0) {
                StreamTimeFrame.START_OVER
            } else {
                StreamTimeFrame.LIVE
            }
        } else {
            // A zero start date counts as unset; otherwise the frame depends on whether
            // ratingEndDate, compared in epoch milliseconds, is still ahead of now.
            if (videoDetails.programStartDate == 0L) {
                StreamTimeFrame.DEFAULT
            } else if (videoDetails.ratingEndDate > Date().time) {
                StreamTimeFrame.C_PLUS_ONE
            } else {
                StreamTimeFrame.C_PLUS_TWO
            }
        }
    }

    private fun JSONArray.toStringList() = List(length()) { getString(it) }

}
