/*
 * HTTP result callbacks with empty defaults; onSuccess is overloaded for a JSON object, a JSON
 * array, a string or no body, and onError carries a message type.
 */
package com.jalnovan.kscore.ksplayer.helpers

import org.json.JSONArray
import org.json.JSONObject

interface PlayerHttpResponseCallback {
    fun onSuccess(response: JSONObject)    {}
    fun onSuccess(response: JSONArray)    {}
    fun onSuccess(response: String)    {}
    fun onSuccess()    {}
    fun onError(messageType: Int, showMessage: Boolean = false) {}
}
