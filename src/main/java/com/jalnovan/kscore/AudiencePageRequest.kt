/*
 * Fetches the audience page by passing its URL straight to NetworkManager.get.
 */
package com.jalnovan.kscore

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

internal suspend fun getAudiencePage(url: String): NetworkResponse {
    return NetworkManager.get(url)
}
