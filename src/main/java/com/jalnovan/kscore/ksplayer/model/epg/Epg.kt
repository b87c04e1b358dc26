/*
 * Builds a program guide from the "programs" array of a JSON object. Parsing fills in missing end
 * times and sets each item's isPlaying flag. Lookups by live state, content time or item return
 * the first match in list order. When nothing matches, item lookups return a new EpgItem built
 * from empty JSON rather than null, and position lookups return -2 for an empty list or -1.
 * modifyEpgList trims the head of the list in place.
 */
package com.jalnovan.kscore.ksplayer.model.epg

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only jsonObject takes part in the generated equals and hashCode, because epgList is declared in
 * the class body.
 */
data class Epg(val jsonObject: JSONObject) {
    val epgList: ArrayList<EpgItem> = ArrayList()

    init {
        // A missing or null "programs" value gives an empty guide rather than an exception.
        val epgJsonArray = if (!jsonObject.isNull("programs")) {
            jsonObject.getJSONArray("programs")
        } else {
            JSONArray()
        }
        Log.d("testepg", "jsonObject = $jsonObject and epgJsonArray = $epgJsonArray")
        for (i in 0 until epgJsonArray.length()) {
            val epgJsonObject = epgJsonArray.getJSONObject(i)
            val epgItem = EpgItem(epgJsonObject)
            epgList.add(epgItem)
        }
        // A missing endTime is taken from the next item's startTime. The last item keeps 0 when it
        // has none, so getItem and getItemPosition can never match it.
        for (i in 0 until epgList.size - 1) {
            if (epgList[i].endTime == 0L) {
                epgList[i].endTime = epgList[i + 1].startTime
            }
        }
        // isPlaying is set once at parse time, after the ends are filled, and is not refreshed as
        // time passes.
        epgList.forEach { it.isPlaying = it.isLive() }
    }

    fun isEmpty(): Boolean = epgList.isEmpty()
    fun isNotEmpty(): Boolean = !isEmpty()

    fun currentLivePosition(): Int {
        // -2: empty list, -1: no live program
        if (isEmpty()) return -2
        for (i in 0 until epgList.size) {
            if (epgList[i].isLive()) {
                return i
            }
        }
        return -1
    }

    /**
     * Checks against the live clock, unlike currentPlayingItem, which reads the flag that was
     * fixed at parse time.
     */
    fun currentLiveItem(): EpgItem {
        if (isEmpty()) return EpgItem(JSONObject())
        for (item in epgList) {
            if (item.isLive()) {
                return item
            }
        }
        return EpgItem(JSONObject())
    }

    fun currentPlayingItem(): EpgItem {
        if (isEmpty()) return EpgItem(JSONObject())
        for (item in epgList) {
            if (item.isPlaying) {
                return item
            }
        }
        return EpgItem(JSONObject())
    }

    /**
     * Both ends of the range are inclusive, so a time on a boundary matches the earlier item: with
     * items 100..200 and 200..300, time 200 returns 0.
     */
    fun getItemPosition(contentTime: Long): Int {
        if (isEmpty()) return -2
        for (i in 0 until epgList.size) {
            val item = epgList[i]
            val startTime = item.startTime
            if (contentTime in startTime..item.endTime) {
                return i
            }
        }
        return -1
    }

    /**
     * Compares items with ==, so the result depends on EpgItem's equals.
     */
    fun getItemPosition(item: EpgItem): Int {
        if (isEmpty()) return -2
        for (i in 0 until epgList.size) {
            if (epgList[i] == item) {
                return i
            }
        }
        return -1
    }

    fun getItem(contentTime: Long): EpgItem {
        if (isEmpty()) return EpgItem(JSONObject())
        for (i in 0 until epgList.size) {
            val item = epgList[i]
            val startTime = item.startTime
            if (contentTime in startTime..item.endTime) {
                return item
            }
        }
        return EpgItem(JSONObject())
    }

    fun getNextItem(item: EpgItem): EpgItem {
        val itemPosition = getItemPosition(item)
        // Positions -2 and -1 fail the first test and the last item fails the second, so all three
        // give the placeholder item.
        if (itemPosition >= 0 && epgList.lastIndex > itemPosition) {
            return epgList[itemPosition + 1]
        }

        return EpgItem(JSONObject())
    }

    fun modifyEpgList(startTime: Long) {
        Log.d("epgmodify", "startTime is $startTime and list size is ${epgList.size}")
        if (!isEmpty()) {
            // Removing through the iterator lets the list shrink during the walk without a
            // ConcurrentModificationException.
            val iterator = epgList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                Log.d(
                    "epgmodify",
                    "is start time before = ${item.startTime < startTime} and is live = ${item.isLive()}"
                )
                // Items that start before startTime are removed unless they are still live, in
                // which case their start moves up to startTime. With startTime 500 and starts of
                // 100 (ended), 400 (live) and 600, the first is removed, the second now starts at
                // 500 and the third stops the walk.
                if (item.startTime < startTime) {
                    if (item.isLive()) {
                        item.startTime = startTime
                    } else {
                        iterator.remove()
                    }
                    Log.d("epgmodify", "list size is ${epgList.size}")
                } else {
                    break
                }
            }
        }
    }
}
