package com.jalnovan.kscore.ksmeasurements.helpers

/**
 * A schema field's value type, by its "type" name in the event schema.
 */
enum class SchemaType {
    undefined,
    integer,
    string,
    float_,
    array,
    json
}
