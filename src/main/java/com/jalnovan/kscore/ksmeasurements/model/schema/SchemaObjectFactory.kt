/*
 * Converts one JSON schema entry into a SchemaObject. The name and type strings become enums that
 * fall back to undefined, and absent flags and values get defaults. Non-empty inner_fields or
 * items arrays go to SchemaMapFactory, which builds the nested maps.
 */
package com.jalnovan.kscore.ksmeasurements.model.schema

import android.util.Log
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.helpers.SchemaType
import org.json.JSONObject

class SchemaObjectFactory {
    companion object {
        fun createSchemaObjectFromJson(jsonObject: JSONObject): SchemaObject {
            // A missing name reads as "undefined" and maps to Name.undefined. An unmatched string
            // throws inside valueOf and is caught here, so one bad entry does not abort the parse.
            val name = try {
                Name.valueOf(Utils.getJsonStringValue(jsonObject, "name", "undefined"))
            } catch (e: Exception) {
                Log.d("unsuccessful","SchemaObject ERROR!! no enum for " + Utils.getJsonStringValue(jsonObject, "name"))
                Name.undefined
            }
            // Same fallback as the name, giving SchemaType.undefined.
            val type = try {
                SchemaType.valueOf(Utils.getJsonStringValue(jsonObject, "type", "undefined"))
            } catch (e: Exception) {
                Log.d("unsuccessful","SchemaObject ERROR!! no type for " + Utils.getJsonStringValue(jsonObject, "type"))
                SchemaType.undefined
            }
            // Both flags default to true when the key is absent.
            val enabled = Utils.getJsonBooleanValue(jsonObject, "enabled", true)
            val mandatory = Utils.getJsonBooleanValue(jsonObject, "mandatory", true)
            // opt returns null for an absent key, so CustomReportValue.none fills in.
            // default_value and error_value land in these two slots.
            val defaultEncryptedValue = jsonObject.opt("default_value") ?: CustomReportValue.none
            val defaultUncryptedValue = jsonObject.opt("error_value") ?: CustomReportValue.none
            val currentValue = CustomReportValue.none

            // Empty arrays are treated the same as missing ones
            val innerFields: SchemaMap? = (jsonObject.optJSONArray("inner_fields"))?.let{ innerFieldsJson->
                if (innerFieldsJson.length() != 0) SchemaMapFactory.createSchemaMapFromJson(innerFieldsJson) else null
            }
            val items: SchemaMap? = (jsonObject.optJSONArray("items"))?.let{ itemsJson->
                if (itemsJson.length() != 0) SchemaMapFactory.createSchemaMapFromJson(itemsJson) else null
            }

            // The arguments are positional, so their order must match the SchemaObject
            // constructor.
            return SchemaObject(
                name,
                type,
                enabled,
                mandatory,
                defaultEncryptedValue,
                defaultUncryptedValue,
                currentValue,
                innerFields,
                items
            )
        }
    }
}
