/*
 * Performs a GET of the given URL with the repository's request timeout, passing requestsCount as
 * the tries argument.
 */
package com.jalnovan.kscore

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

internal suspend fun pageRequest(
    url: String,
    repository: KsCoreRepository,
    requestsCount: Int,
): NetworkResponse {
    return NetworkManager.get(
        url = url,
        timeout = repository.data.requestTimeout,
        tries = requestsCount,
    )
}
