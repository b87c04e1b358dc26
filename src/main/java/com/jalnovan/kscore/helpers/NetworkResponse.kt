/*
 * Sealed result type for network calls: an error carrying a message type and ErrorItem, an empty
 * result, or a body parsed as a JSON array, a JSON object or a plain string.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import org.json.JSONArray
import org.json.JSONObject

sealed class NetworkResponse {
    class ResponseError(val messageType: Int, val errorItem: ErrorItem, val showMessage: Boolean = false): NetworkResponse()
    class ResponseEmpty(val errorItem: ErrorItem = ErrorItem()): NetworkResponse()
    class ResponseJSONArray(val response: JSONArray): NetworkResponse()
    class ResponseJSONObject(val response: JSONObject): NetworkResponse()
    class ResponseString(val response: String): NetworkResponse()
}
