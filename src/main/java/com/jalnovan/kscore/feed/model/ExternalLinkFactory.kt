/*
 * Builds an ExternalLink from a JSON object, accepting either the short keys (url, text, place) or
 * their prefixed forms, and turning the place string into a Place through toPlace.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

class ExternalLinkFactory {
    companion object
    {
        fun createFromJson(json : JSONObject) : ExternalLink
        {
            val url         = Utils.getJsonStringValue(json ,"url")        .ifBlank { Utils.getJsonStringValue(json ,"externalUrl") }
            val text        = Utils.getJsonStringValue(json ,"text")       .ifBlank { Utils.getJsonStringValue(json ,"externalText") }
            // Example: a blank place with externalUrlType "OUT" gives Place.button.
            val place       = Utils.getJsonStringValue(json ,"place")      .ifBlank { Utils.getJsonStringValue(json ,"externalUrlType") }.toPlace()
            val domoClick   = Utils.getJsonStringValue(json ,"domoClick")

            return ExternalLink(url,text,place,domoClick)
        }
    }
}
