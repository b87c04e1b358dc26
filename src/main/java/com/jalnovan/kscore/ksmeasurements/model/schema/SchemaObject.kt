/*
 * Immutable description of one schema field: its type, flags, fallback values, current report
 * value and optional nested or item schemas.
 */
package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.helpers.SchemaType
import java.util.EnumMap

data class SchemaObject(
    val name: Name,
    val type: SchemaType,
    val enabled: Boolean,
    val mandatory: Boolean,
    val defaultValue: Any,
    val errorValue: Any,
    val reportValue: Any,
    val schema: EnumMap<Name, SchemaObject>? = null,
    val items: EnumMap<Name, SchemaObject>? = null,
){
    /**
     * An entry counts as valid only when both its name and its type are defined.
     */
    val isValid: Boolean
        get() = name != Name.undefined && type != SchemaType.undefined

    val isNotValid: Boolean
        get() = !isValid
}
