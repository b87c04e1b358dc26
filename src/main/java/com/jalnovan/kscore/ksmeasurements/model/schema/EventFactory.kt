/*
 * Turns one event's schema JSON into an Event, with the field list parsed by SchemaMapFactory into
 * an EnumMap keyed by Name.
 */
package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import java.util.EnumMap
import org.json.JSONObject

typealias SchemaMap = EnumMap<Name, SchemaObject>

/**
 * Builds an [Event] from its schema JSON: {"enabled", "endpoints": [..], "fields": [..]}.
 */
internal object EventFactory {
    fun createEventFromJson(json: JSONObject): Event {
        val endpointsJson = Utils.getJsonArray(json, "endpoints")
        // Blank endpoints are dropped, and a missing "enabled" defaults to true for any non-empty
        // object but false for {}.
        return Event(
            endpoints = (0 until endpointsJson.length()).map { endpointsJson.optString(it) }.filter { it.isNotBlank() },
            enabled = Utils.getJsonBooleanValue(json, "enabled", Utils.isNotEmpty(json)),
            schema = SchemaMapFactory.createSchemaMapFromJson(Utils.getJsonArray(json, "fields"))
        )
    }
}
