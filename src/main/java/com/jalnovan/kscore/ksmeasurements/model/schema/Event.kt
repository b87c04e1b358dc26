/*
 * Pairs an endpoint list and an enabled flag with a schema EnumMap keyed by Name, which defaults
 * to SchemaMapFactory.createEmptyMap().
 */
package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.ksmeasurements.helpers.Name
import java.util.EnumMap

data class Event(
    val endpoints: List<String>,
    val enabled: Boolean,
    val schema: EnumMap<Name, SchemaObject> = SchemaMapFactory.createEmptyMap()
)
