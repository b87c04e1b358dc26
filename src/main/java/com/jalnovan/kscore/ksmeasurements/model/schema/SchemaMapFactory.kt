/*
 * Builds, fills, reads and turns into reports the schema maps, which are EnumMaps from Name to
 * SchemaObject where an entry may carry a nested schema or an item schema. createSchemaMapFromJson
 * builds a map, setReportValue and setReportValues type-check values and store them (searching
 * nested maps when a name is not at top level), getValue reads them back, and generateReport turns
 * the map into a nested ArrayMap, validating item arrays and dropping unset or empty entries.
 * SchemaObject is immutable, so every update puts a copy into the mutable EnumMaps. Those maps are
 * shared by reference unless deepClone is used first.
 */
package com.jalnovan.kscore.ksmeasurements.model.schema

import android.util.Log
import androidx.collection.ArrayMap
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.helpers.SchemaType
import java.util.EnumMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SchemaMapFactory {

    /**
     * Member extension, so it can only be called with a SchemaMapFactory instance in scope, and
     * the nested call recurses into this same function. Unlike generateReport it neither validates
     * items nor filters anything, so none values and blank values are kept.
     */
    fun EnumMap<Name, SchemaObject>.getReportMap(): ArrayMap<String, Any> {
        // Nested schemas are flattened into nested report maps, leaves keep their report value
        val reportMap = map { entry ->
            entry.key.toString() to (entry.value?.schema?.getReportMap() ?: entry.value.reportValue)
        }.toMap()

        val arrayMap = ArrayMap<String, Any>()
        arrayMap.putAll(reportMap)

        return arrayMap
    }

    companion object {

        /**
         * Iterating an EnumMap follows the declaration order of Name, not the order of insertion.
         */
        fun createEmptyMap(): EnumMap<Name, SchemaObject> {
            return EnumMap(Name::class.java)
        }

        fun createSchemaMapFromJson(schemaJsonArray: JSONArray): EnumMap<Name, SchemaObject>{
            val schemaMap = createEmptyMap()

            if (Utils.isNotEmpty(schemaJsonArray)) {
                val length = schemaJsonArray.length()
                for (index in 0 until length) {
                    try {
                        // A null or non-object entry becomes an empty object, so the emptiness
                        // check below skips it instead of failing.
                        val jsonObject = schemaJsonArray.optJSONObject(index) ?: JSONObject()
                        if (Utils.isNotEmpty(jsonObject)) {
                            val schemaObject = SchemaObjectFactory.createSchemaObjectFromJson(jsonObject)
                            if (schemaObject.isValid && schemaObject.enabled) {
                                // If two entries share a name, the later one replaces the earlier
                                // one.
                                schemaMap[schemaObject.name] = schemaObject
                            } else {
                                val name = schemaObject.name
                                val isValid = schemaObject.isValid
                                val enable = schemaObject.enabled
                                Log.d("unsuccessful", "SchemaMap init: $name not added | isValid = $isValid | enabled = $enable")
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while building one entry drops only that entry, and the rest
                        // of the array is still read.
                        continue
                    }
                }
            }
            return schemaMap
        }

        fun EnumMap<Name, SchemaObject>.generateReport(): ArrayMap<String, Any> {
            val report = map { entry ->
                entry.key.name to if (entry.value?.schema?.isNotEmpty() == true) {
                    entry.value?.schema?.let { it.generateReport() }
                } else if (entry.value?.items?.isNotEmpty() == true){
                    if (entry.value.reportValue is JSONObject)
                        getValidJsonReport(entry.value.items!!, entry.value.reportValue as JSONObject, entry.key.name)
                    else
                        entry.value.reportValue
                } else {
                    entry.value.reportValue
                }
            }.toMap()

            val filteredMap = report
                .filterValues {
                    // Drops unset values (CustomReportValue.none), blank strings and empty maps.
                    // That includes nested reports whose own entries were all filtered away.
                    it != CustomReportValue.none &&
                            !(if (it is String) it.isBlank() else it is Map<*, *> && it.isEmpty())
                }

            filteredMap.forEach {
                val key = it.key
                val value = it.value
                val type = value?.javaClass?.toString() ?: "unsuccessful"
                Log.d("cleanMap", "key = $key | value = $value | type = $type")
            }

            val arrayMap = ArrayMap<String, Any>()
            arrayMap.putAll(filteredMap)

            return arrayMap
        }

        private fun getValidJsonReport(innerSchema: EnumMap<Name, SchemaObject>, jsonReportsObject: JSONObject, name: String): JSONObject {
            // Requires jsonReportsObject to hold an object under name with an items array,
            // otherwise the non-null assertions throw NullPointerException.
            val itemsJsonObject: JSONObject = jsonReportsObject.optJSONObject(name)!!

            val jsonArrayReportObjects = itemsJsonObject.optJSONArray("items")!!

            val length = jsonArrayReportObjects.length()
            for (index in 0 until length) {
                val jsonArrayEntryObj = jsonArrayReportObjects.getJSONObject(index)
                innerSchema.forEach {
                    val schema = it.value
                    val value: Any = when (it.value.type) {
                        // Worked example for an integer field: the value "abc" reads as "" and
                        // fails isValidType, so the error value is written. The value "12" is
                        // coerced by optInt to 12 and passes, so the stored string stays
                        // unchanged.
                        SchemaType.integer -> if (isNonNumericString(jsonArrayEntryObj.opt(it.key.name))) "" else jsonArrayEntryObj.optInt(it.key.name)
                        SchemaType.string -> jsonArrayEntryObj.optString(it.key.name)
                        SchemaType.float_ -> if (isNonNumericString(jsonArrayEntryObj.opt(it.key.name))) "" else jsonArrayEntryObj.optDouble(it.key.name)
                        SchemaType.array -> jsonArrayEntryObj.optJSONArray(it.key.name) ?: ""
                        SchemaType.json -> jsonArrayEntryObj.optJSONObject(it.key.name) ?: ""
                        else -> ""
                    }
                    if (!isValidType(schema, value)) {
                        // Writes into the array entry in place, so building the report changes the
                        // JSONObject held as this field's reportValue.
                        jsonArrayEntryObj.put(it.key.name, it.value.errorValue)
                    }
                }
            }

            // Runs after validation, so the error values just written are kept while keys outside
            // the inner schema are removed.
            val cleanedJsonArray = removeKeysNotAppearingInSchema(innerSchema, jsonArrayReportObjects)

            itemsJsonObject.put("items", cleanedJsonArray)

            return itemsJsonObject
        }

        private fun isNonNumericString(raw: Any?): Boolean {
            // Only strings with no parseable number count here. Numbers, null and other types
            // return false and are left to optInt or optDouble.
            return raw is String && raw.trim().toDoubleOrNull() == null
        }

        @Throws(JSONException::class)
        private fun removeKeysNotAppearingInSchema(innerSchema: EnumMap<Name, SchemaObject>, jsonArrayReportObjects: JSONArray): JSONArray {
            val cleanedJSONArray = JSONArray()

            val length = jsonArrayReportObjects.length()
            for (index in 0 until length) {
                val cleanedReportObject = JSONObject()
                val reportObject = jsonArrayReportObjects.getJSONObject(index)
                val keys = reportObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = reportObject.get(key)

                    try {
                        // Name.valueOf throws for keys with no Name constant, and the empty catch
                        // drops those keys along with the ones the schema lacks. Values are copied
                        // over as they are, without type checks.
                        if (innerSchema.containsKey(Name.valueOf(key))) {
                            cleanedReportObject.put(key, value)
                        }
                    } catch (_: Exception) {}
                }

                // Each entry yields one output object even if every key was dropped, so the array
                // length is kept.
                cleanedJSONArray.put(cleanedReportObject)
            }

            return cleanedJSONArray
        }

        fun EnumMap<Name, SchemaObject>.setReportValues(jsonObject: JSONObject) {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val enumName = try {
                    Name.valueOf(key)
                } catch (e: Exception) {
                    Log.d("KsCoreTag", "ERROR!! no enum for $key")
                    Name.undefined
                }

                // Keys with no matching Name, and the key undefined itself, are skipped rather
                // than stored.
                if (enumName == Name.undefined) continue

                val value = jsonObject.get(key)
                this.setReportValue(enumName, value)
            }
        }

        /**
         * Wrappers that take the map as a plain parameter for Java callers. The JvmName keeps them
         * from clashing with the extension functions of the same JVM signature.
         */
        @JvmName("setReportValueOf")
        fun setReportValue(reportMap: EnumMap<Name, SchemaObject>, key: Name, value: Any): Boolean =
            reportMap.setReportValue(key, value)

        @JvmName("setReportValuesOf")
        fun setReportValues(reportMap: EnumMap<Name, SchemaObject>, jsonObject: JSONObject) =
            reportMap.setReportValues(jsonObject)

        fun EnumMap<Name, SchemaObject>.setReportValue(name: Name, value: Any): Boolean {
            val nameExist = containsKey(name)
            // A top-level match is replaced by a copy and reports true even when the value was
            // turned into an error value or none.
            if (nameExist) {
                this[name]?.let { schemaObject ->
                    val newSchemaObject = schemaObject.setReportValue(value)
                    this[name] = newSchemaObject
                }
                return true
            }

            // Otherwise nested schemas are searched depth first, and any stops at the first child
            // map that accepts the name. The child map is updated in place, so the parent
            // SchemaObject needs no copy.
            val found = values.any { schemaObject ->
                val prop = schemaObject?.schema?.let { schema ->
                    schema.setReportValue(name, value)
                } ?: false
                if (prop) Log.d("checkReportValue", "setReportValue: child found $name")
                prop
            }
            if (!found) Log.d("unsuccessful", "SchemaMap setReportValue: $name NOT found")
            return found
        }

        private fun SchemaObject.setReportValue(reportValue: Any): SchemaObject {
           // Valid values are stored as given, and an invalid value on a mandatory field becomes
           // errorValue. On an optional field the sentinels force_error and error map to
           // errorValue, default_ maps to defaultValue, and anything else maps to none, which
           // generateReport omits. For example, an optional integer field given the string "5"
           // ends up as none.
           val finalReportValue: Any = if (isValidType(this, reportValue)) {
                reportValue
            } else if (mandatory) {
                errorValue
            } else {
                when (reportValue) {
                    CustomReportValue.force_error -> {
                        errorValue
                    }
                    CustomReportValue.error -> {
                        errorValue
                    }
                    CustomReportValue.default_ -> {
                        defaultValue
                    }
                    else -> {
                        CustomReportValue.none
                    }
                }
            }
            return copy(reportValue = finalReportValue)
        }

        private fun isValidType(schema: SchemaObject, reportValue: Any): Boolean {
            val isValid = when (schema.type) {
                // Long is accepted for integers, and Float or Double for floats. A string must be
                // non-blank, so "  " fails. Types outside the five listed never validate.
                SchemaType.integer -> reportValue is Int || reportValue is Long
                SchemaType.string -> reportValue is String && reportValue.isNotBlank()
                SchemaType.float_ -> reportValue is Float || reportValue is Double
                SchemaType.array -> reportValue is JSONArray
                SchemaType.json -> reportValue is JSONObject
                else -> {
                    false
                }
            }

            return isValid
        }

        fun EnumMap<Name, SchemaObject>.getValue(name: Name): Any? {
            var value: Any? = null
            // A top-level hit wins. Otherwise nested maps are searched depth first, and
            // return@loop leaves the run block at the first non-null value.
            this[name]?.let {
                Log.d("checkGetValue", "schema: found. value = ${it.reportValue}")
                value = it.reportValue
            }
            if (value == null) {
                run loop@{
                    Log.d("checkGetValue", "searching nested")
                    values.forEach { schemaObject ->
                        value = schemaObject?.schema?.let { it.getValue(name) }
                        if (value != null) {
                            Log.d("checkGetValue", "schema: child found. value = $value")
                            return@loop
                        }
                    }
                }
            }

            // Returns null when the name is absent at every level.
            if (value == null) Log.d("unsuccessful", "SchemaMap getValue: $name NOT found")

            return value
        }

        fun EnumMap<Name, SchemaObject>.deepClone(): EnumMap<Name, SchemaObject> {
            val testValue = this[Name.event_time]?.reportValue
            Log.d("checkCopied", "deepClone() before - event_time = $testValue")
            val clonedMap = createEmptyMap()
            // Each SchemaObject is copied and its nested schema is cloned recursively. The items
            // map and reportValue objects such as JSONObject stay shared with the original, since
            // copy is shallow.
            forEach { item ->
                clonedMap[item.key] =
                    item.value.copy(
                        schema = item.value.schema?.let {
                            it.deepClone()
                        }
                    )
            }
            val testValue2 = clonedMap[Name.event_time]?.reportValue
            Log.d("checkCopied", "deepClone() after - event_time = $testValue2")
            return clonedMap
        }

        private fun JSONObject.isNested(): Boolean {
            return optJSONArray("inner_fields")?.length() ?: 0 > 0
        }
    }
}
