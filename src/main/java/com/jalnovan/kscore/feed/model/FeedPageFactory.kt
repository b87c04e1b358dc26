/*
 * Builds a FeedPage from a feed JSON object. Page fields are read with the Utils getters, the
 * nested makoCatDFP object goes to MakoCatDFPFactory, and each shorts entry goes to
 * FeedItemFactory. createListOfItems starts from createEmptyList and drops entries that are empty
 * or that throw.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.MakoCatDFPFactory
import com.jalnovan.kscore.helpers.Utils.getJsonArray
import com.jalnovan.kscore.helpers.Utils.getJsonBooleanValue
import com.jalnovan.kscore.helpers.Utils.getJsonIntValue
import com.jalnovan.kscore.helpers.Utils.getJsonLongValue
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.helpers.Utils.isNotEmpty
import org.json.JSONObject

class FeedPageFactory {
    companion object {
        /**
         * defaultAuthorImage is only the page's fallback logo; items are built with the logo read
         * from JSON, which may be empty.
         */
        fun createPageFromJson(json: JSONObject, defaultAuthorImage: String = ""): FeedPage {
            val channelName = getJsonStringValue(json, "channelName")
            val lastUpdate = getJsonStringValue(json, "lastUpdate")
            val timestamp = getJsonLongValue(json, "timestamp")
            val headerLogo = getJsonStringValue(json, "headerLogo")
            val channelVcmId = getJsonStringValue(json, "channelVcmId")
            // Missing values give 60 days and random true, matching FeedPage's defaults.
            val historyFilterDays = getJsonIntValue(json, "historyFilterDays", defaultValue = 60)
            val random = getJsonBooleanValue(json, "random", true)
            val makoCatDFP = MakoCatDFPFactory.createMakoCatDFPFFromJson(getJsonObject(json, "makoCatDFP"), channelName)
            val defaultAuthorLogo = getJsonStringValue(json, "defaultAuthorLogo")
            val shorts = createListOfItems(json, defaultAuthorImage = defaultAuthorLogo)

            // lastUpdate, timestamp and the last argument are positional; the last fills
            // defaultAuthorLogo, taking the parameter only when the JSON logo is empty.
            return FeedPage(
                lastUpdate,
                timestamp,
                shorts = shorts,
                headerLogo = headerLogo,
                channelName = channelName,
                channelVcmId = channelVcmId,
                historyFilterDays = historyFilterDays,
                random = random,
                makoCatDFP = makoCatDFP,
                defaultAuthorLogo.ifEmpty { defaultAuthorImage }
            )
        }

        fun createEmptyList (): MutableList<FeedItem> = ArrayList()

        fun createListOfItems(componentObj: JSONObject, defaultAuthorImage: String = ""): List<FeedItem> {
            val items = getJsonArray(componentObj, "shorts")
            return createEmptyList().apply {
                if (items.isNotEmpty()) {
                    for (i in 0 until items.length()) {
                        // A failure on one entry skips only that entry, so one bad short does not
                        // abort the list.
                        try {
                            // A non-object entry becomes an empty object, so it reaches the
                            // emptiness check instead of being null.
                            val x = items.optJSONObject(i) ?: JSONObject()
                            if (x.isNotEmpty()) add(
                                FeedItemFactory.createFeedItemFromJson(json = x, defaultAuthorImage)
                            )
                        }
                        catch (_: Exception) {}
                    }

                }
            }
        }
    }
}
