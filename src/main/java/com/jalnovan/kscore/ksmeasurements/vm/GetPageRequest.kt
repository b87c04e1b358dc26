package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

/**
 * Performs the page request.
 *
 * @param url url
 * @param timeout timeout
 * @param tries tries
 * @return NetworkResponse
 */
internal suspend fun CoreViewModel.getPageRequest(
    url: String,
    timeout: Int,
    tries: Int
): NetworkResponse {
    // Passes url, timeout and tries unchanged to NetworkManager.get.
    return NetworkManager.get(
        url,
        timeout,
        tries
    )
}
