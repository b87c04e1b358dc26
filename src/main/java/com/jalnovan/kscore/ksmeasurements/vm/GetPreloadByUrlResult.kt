/*
 * Fetches the given URL and returns its "preload" boolean, falling back to true when the response
 * is not a JSON object, its body is null, or the lookup uses the default.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils

suspend fun requestPreloadByUrl(preloadByUrlApi: String): Boolean {
    val preloadByUrlObjectResponse = NetworkManager.get(preloadByUrlApi)
    return if (preloadByUrlObjectResponse is NetworkResponse.ResponseJSONObject) {
        val responseJsonObject = preloadByUrlObjectResponse.response
        if (responseJsonObject != null) {
            Utils.getJsonBooleanValue(jsonObject = responseJsonObject,
                "preload",
                defaultValue = true)
        } else return true
    } else {
        // Any response other than a JSON object also means preload.
        true
    }
}
