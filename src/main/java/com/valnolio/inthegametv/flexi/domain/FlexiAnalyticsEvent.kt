/*
 * Wraps an analytics JSON payload with a mutable list of URLs.
 */
package com.valnolio.inthegametv.flexi.domain

import com.google.gson.JsonElement

data class FlexiAnalyticsEvent(val analytics: JsonElement) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy.
     */
    var analyticsUrls: List<String> = emptyList()
    override fun toString(): String {
        return "FlexiAnalyticsEvent(analytics=$analytics, analyticsUrls=$analyticsUrls)"
    }

}
