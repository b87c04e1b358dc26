/*
 * Reads and writes values in a presentation's flexi JSON data model using JsonPath expressions.
 * Reads serialize the data object to text, normalize the path with processDestinationPath, and
 * return a string or a list of strings, or null when anything fails. Writes go through
 * insertValueUsingJsonPath, which rebuilds the object with the value set and creates missing
 * intermediate objects. The rebuilt object replaces the model's data, and then onDataUpdated
 * receives the path as given. processJson walks a root object and hands each entry's "request" or
 * "vast" description to the injected executeRequest or executeVastRequest callback.
 */
package com.valnolio.inthegametv.flexi.domain.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.PathNotFoundException
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.data.model.FlexiActionResponse
import com.valnolio.inthegametv.flexi.domain.request.RequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataManager(
    private val onDataUpdated: suspend (String) -> Unit,
    val executeRequest: suspend (RequestManager.DynamicRequest, FlexiPresentation) -> Boolean,
    val executeVastRequest: suspend (RequestManager.DynamicRequest, FlexiPresentation) -> Unit
) {

    /**
     * Holds the root only while processJson loops over its entries, and is reset to null
     * afterwards.
     */
    private var tempData: JsonObject? = null

    /**
     * Returns null when the model has no data, when the path matches nothing, or when JsonPath
     * throws; the exception is printed only when logs are enabled.
     */
    fun retrieveDataByPath(path: String, flexiPresentation: FlexiPresentation): String? {
        var result : String? = null
        try {
            flexiPresentation.flexi.flexiModel.data?.let { jsonObject ->
                val data = jsonObject.toString()
                val value = JsonPath.read<Any>(data, processDestinationPath(path))

                // Try to process value if it's a JSON string, but don't drop non-JSON results like "Value 1"
                try {
                    val jsonElement = LibraryModule.gson.fromJson(value.toString(), JsonElement::class.java)
                    when {
                        // Filter expressions return a list even for one match. For example, a
                        // match on the text "\n Hello \n", where \n is a real newline, arrives as
                        // a one-element array. Its element's toString escapes the newlines, and
                        // processRes then reduces it to "Hello".
                        jsonElement is JsonArray && jsonElement.size() == 1 && jsonElement[0] is JsonPrimitive -> {
                            val jsonString = jsonElement[0].toString()
                            val jsonRes = processRes(jsonString)
                            result = jsonRes // Set the string value
                        }
                        jsonElement is JsonPrimitive -> {
                            result = value.toString() // Preserve primitive strings exactly as JsonPath returned them
                        }
                        else -> {
                            // Objects and arrays with more than one element, or with a
                            // non-primitive element, are returned as Gson-serialized JSON text.
                            result = LibraryModule.gson.toJson(jsonElement) // Return serialized JSON
                        }
                    }
                } catch (_: Exception) {
                    result = value.toString()
                }
            }
        } catch (e : Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
        return result
    }
    /**
     * Removes every double quote, not only the outer pair. It then strips one leading "\n " and
     * one trailing " \n", where \n is a literal backslash followed by n, as Gson writes an escaped
     * newline.
     */
    private fun processRes(str: String) : String {
        val unquoted = str.replace("\"", "")
        var jsonRes = unquoted
        if (jsonRes.startsWith("\\n ")) {
            jsonRes = jsonRes.replaceFirst("\\n ", "")
        }
        if (jsonRes.endsWith(" \\n")) {
            // Drops the last three characters: the space, the backslash and the n.
            jsonRes = jsonRes.take(jsonRes.length - 3)
        }
        return jsonRes
    }

    /**
     * A list result turns each element into text with a string template, and any other result
     * becomes a one-element list. Returns null when data is absent or reading fails.
     */
    fun retrieveDataAsListByPath(path: String, flexiPresentation: FlexiPresentation) : List<String>? {
        try {
            flexiPresentation.flexi.flexiModel.data?.let { jsonObject ->
                val data = jsonObject.toString()
                val value = JsonPath.read<Any>(data, processDestinationPath(path))
                if (value is List<*>) {
                    return value.map { "$it" }
                }
                return listOf(value.toString())
            }
        } catch (e : Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Strips every occurrence of these tokens, not only a prefix, and then adds the root again.
     * For example, "{vars.data.user.name}" becomes "user.name" and then "$.user.name". "$." is
     * removed before "$" so that "$.a" ends as "$.a" and not "$..a".
     */
    private fun processDestinationPath(path : String) : String   {
        val newPath = path.replace("vars.data.", "")
            .replace("\$.", "")
            .replace("\$", "")
            .replace("{", "")
            .replace("}", "")
        return "$.$newPath"
    }

    /**
     * Does nothing when the model has no data, and in that case onDataUpdated is not called. The
     * callback gets the path before normalization.
     */
    private suspend fun putJsonData(path : String, data: JsonElement?, flexiPresentation: FlexiPresentation) {
        flexiPresentation.flexi.flexiModel.data?.let { jsonObject ->
            flexiPresentation.flexi.flexiModel.data  = insertValueUsingJsonPath(jsonObject, processDestinationPath(path), data)
            onDataUpdated.invoke(path)
        }
    }

    /**
     * Entries with null values are skipped. Each remaining entry is written separately and
     * triggers its own onDataUpdated call.
     */
    suspend fun putJsonData(mappingData: Map<String, JsonElement?>, flexiPresentation: FlexiPresentation) {
        mappingData.forEach { (key, value) ->
            value?.let {
                putJsonData(key, value, flexiPresentation)
            }
        }
    }

    suspend fun putXMLData(mappingData: Map<String, List<String>?>, flexiPresentation: FlexiPresentation) {
        mappingData.forEach { (key, value) ->
            value?.let {
                putXMLData(key, value, flexiPresentation)
            }
        }
    }


    /**
     * An empty list makes parseXmlToJson throw. The exception is swallowed here, so that key is
     * not written and no update is signalled.
     */
    private suspend fun putXMLData(key: String, xmlData: List<String>, flexiPresentation: FlexiPresentation) {
        try {
            val xmlObject = parseXmlToJson(xmlData)
            // Inject into data at the specified path
            putJsonData(key, xmlObject, flexiPresentation)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Does not parse the strings; each one is added as a JSON string element, so ["<a/>"] becomes
     * a one-element JsonArray holding that text.
     */
    private fun parseXmlToJson(xmls: List<String>): JsonElement {
        if (xmls.isEmpty()) {
            throw IllegalStateException()
        }
        val array = JsonArray()
        for(xml in xmls) {
            array.add(xml)
        }
        return array
    }

    /**
     * Runs on the IO dispatcher. Only object-valued entries are handled, and "request" takes
     * precedence when both "request" and "vast" are present. An entry is skipped when the domain
     * conversion yields null. A failed request throws out of processJson and stops the remaining
     * entries.
     */
    suspend fun processJson(root: JsonObject?, flexiPresentation: FlexiPresentation, propagateErrors: Boolean = true) {
        withContext(Dispatchers.IO) {
            if (root == null) return@withContext true
            tempData = root

            root.entrySet().forEach { (key, value) ->
                if (value.isJsonObject) {
                    val obj = value.asJsonObject
                    if (obj.has("request")) {
                        val requestObject = obj.get("request").asJsonObject
                        val dataRequest = LibraryModule.gson.fromJson(requestObject, FlexiActionResponse.DynamicRequestResponse::class.java)
                        println("Deserialized RequestObject: $dataRequest")

                        val dynamicReq: RequestManager.DynamicRequest = with(FlexiActionResponse.DynamicRequestResponse) { dataRequest.toDynamicRequestDomain() } ?: return@forEach
                        // Prefixes each mapping key with the entry's key, so mapping key "temp"
                        // under entry "weather" becomes "weather.temp".
                        val modifiedDynamicReq = dynamicReq.copy(
                            mapping = dynamicReq.mapping?.mapKeys { (mappingKey, _) -> "$key.$mappingKey" },
                            propagateErrors = propagateErrors
                        )
                        val success = executeRequest.invoke(modifiedDynamicReq, flexiPresentation)
                        if (!success) {
                            throw IllegalStateException("An request failed")
                        }
                    } else if (obj.has("vast")) {
                        val varRequestObject = obj.get("vast").asJsonObject
                        val varDataRequest = LibraryModule.gson.fromJson(varRequestObject, FlexiActionResponse.DynamicRequestResponse::class.java)
                        println("Deserialized RequestObject: $varDataRequest")
                        val varDynamicReq: RequestManager.DynamicRequest = with(FlexiActionResponse.DynamicRequestResponse) { varDataRequest.toDynamicRequestDomain() } ?: return@forEach
                        // Vast requests carry the entry key itself instead of prefixed mappings,
                        // and their outcome is not checked.
                        val modifiedDynamicReq = varDynamicReq.copy(
                            key = key,
                            propagateErrors = propagateErrors
                        )
                        executeVastRequest.invoke(modifiedDynamicReq, flexiPresentation)
                    }
                }
            }

            tempData = null
        }
    }

    /**
     * Serializes to text and re-parses, so JsonPath operates on plain maps and not on Gson
     * objects. The result is converted back with Gson. If the outer steps throw, the untouched
     * input is returned, so the model keeps its previous data.
     */
    private fun insertValueUsingJsonPath(jsonObject: JsonObject, jsonPath: String, value: Any?): JsonObject {
        // The JsonPath document is built from a plain Map parsed by JsonPath, which keeps integer values.
        val jsonMap: MutableMap<String, Any> = JsonPath.parse(jsonObject.toString()).json<MutableMap<String, Any>>()

        return try {
            val documentContext = JsonPath.parse(jsonMap)

            try {
                // Try to set the value directly
                documentContext.set(jsonPath, value)
            } catch (e: Exception) {
                // If path does not exist, create the missing parts
                println("Path $jsonPath does not fully exist. Creating intermediate paths.")
                // A failed set falls back to building the path one key at a time.
                createMissingPath(documentContext, jsonPath, value)
            }

            // Convert the updated document back to JsonObject
            LibraryModule.gson.toJsonTree(documentContext.json<Any>()) as JsonObject
        } catch (e: PathNotFoundException) {
            println("Failed to insert value at JsonPath $jsonPath: ${e.message}")
            jsonObject // Return the original object if insertion fails
        } catch (e: Exception) {
            println("Error while processing: ${e.message}")
            jsonObject // Return the original object if any other error occurs
        }
    }

    /**
     * Splits only on dots, so bracket or index segments stay inside key names. For example, with
     * "$.a.b.c" and no "a", the parts are a, b and c. "a" and "a.b" are created as empty maps, and
     * then c is put under "$.a.b".
     */
    private fun createMissingPath(documentContext: DocumentContext, jsonPath: String, value: Any?) {
        val pathParts = jsonPath
            .trim('$') // Remove root reference
            .split(".")
            .filter { it.isNotEmpty() } // Remove empty parts

        var currentPath = "$"

        for (i in pathParts.indices) {
            val key = pathParts[i]
            if (i == pathParts.size - 1) {
                // If it's the last key, assign the actual value
                documentContext.put(currentPath, key, value)
            } else {
                // Otherwise, create an empty object for intermediate paths
                val nextPath = "$currentPath.$key"
                try {
                    // The read throws when the key is absent, which is how a missing level is
                    // detected. A level that already exists is kept as it is.
                    documentContext.read<Any?>(nextPath) // Check if it exists
                } catch (e: Exception) {
                    // Path doesn't exist, create it as an empty object
                    documentContext.put(currentPath, key, mutableMapOf<String, Any?>())
                }
                currentPath = nextPath
            }
        }
    }
}
