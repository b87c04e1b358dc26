/*
 * Maps a configuration JSON object onto a Sources value by reading fourteen string keys through
 * Utils.getJsonStringValue. Several JSON keys differ from the Kotlin field names: "playlist",
 * "token" and "epg" gain a Url suffix, and "event_schemas" is snake_case.
 */
package com.jalnovan.kscore.config.items

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class SourcesFactory {
    companion object {
        fun createSourcesFromJson(jsonObject: JSONObject): Sources {
            val playlistUrl = Utils.getJsonStringValue(jsonObject, "playlist")
            val tokenUrl = Utils.getJsonStringValue(jsonObject, "token")
            val epgUrl = Utils.getJsonStringValue(jsonObject, "epg")
            val notes = Utils.getJsonStringValue(jsonObject, "notes")
            val sendLog = Utils.getJsonStringValue(jsonObject, "sendLog")
            val eventSchemas = Utils.getJsonStringValue(jsonObject, "event_schemas")
            val ipService = Utils.getJsonStringValue(jsonObject, "ipService")
            val eventSchemasFallback = Utils.getJsonStringValue(jsonObject, "eventSchemasFallback")
            val errorEventEndpoint = Utils.getJsonStringValue(jsonObject, "errorEventEndpoint")
            val externalEvents = Utils.getJsonStringValue(jsonObject, "externalEvents")
            val defaultFeedApi = Utils.getJsonStringValue(jsonObject, "defaultFeedApi")
            val preloadByUrlApi = Utils.getJsonStringValue(jsonObject, "preloadByUrlApi")
            val audienceApi = Utils.getJsonStringValue(jsonObject, "audienceApi")
            val userGroupRoles = Utils.getJsonStringValue(jsonObject, "userGroupRoles")
            // The arguments are positional, so they follow the declaration order in Sources, not
            // the order the values were read; for example, ipService is read before
            // eventSchemasFallback but passed after it.
            return Sources(playlistUrl, tokenUrl, epgUrl, notes, sendLog, eventSchemas, eventSchemasFallback, ipService, errorEventEndpoint, externalEvents, defaultFeedApi, preloadByUrlApi, audienceApi, userGroupRoles)
        }
    }
}
