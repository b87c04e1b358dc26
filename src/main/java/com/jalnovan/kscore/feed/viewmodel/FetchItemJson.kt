package com.jalnovan.kscore.feed.viewmodel

import android.util.Log

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import org.json.JSONObject

/**
 * Fetches the feed item JSON from the given url, or an empty JSON object if the response is not a JSON object
 */
internal suspend fun CoroutineScope.fetchItemJson(url: String): JSONObject {
    fun adjustedUrl(): String {
        val questionIndex = url.indexOf("?")
        fun urlContainsGlobalParams():Boolean{
            return questionIndex !=-1
        }
        // For example, "x" becomes "x?platform=mobileApp", and "x?a=1" becomes
        // "x?a=1&platform=mobileApp".
        val urlDelimiter = if (urlContainsGlobalParams()) "&" else "?"
        return  "${url}${urlDelimiter}platform=mobileApp"
    }
    val itemUrl = adjustedUrl()
    val responseAsync = async {
        NetworkManager.get(itemUrl, 5000, 1)
    }
    val response = responseAsync.await()
    Log.d("checkCoroutines", "getRouting: response")
    // Any response other than a JSON object, including a failed one, yields an empty object that
    // callers cannot tell apart from an empty item.
    return (response as? NetworkResponse.ResponseJSONObject)?.response ?: JSONObject()
}
