package com.jalnovan.kscore.helpers

/**
 * One feed request; both timeouts together bound the call.
 */
object RequestsHelper {
    suspend fun getFeedPage(url: String, isPost: Boolean, isJson: Boolean, readTimeout: Int, connectionTimeout: Int): NetworkResponse =
        if (isPost) NetworkManager.post(url, null, readTimeout + connectionTimeout, type = if (isJson) PostType.Json else PostType.Params)
        else NetworkManager.get(url, readTimeout + connectionTimeout)
}
