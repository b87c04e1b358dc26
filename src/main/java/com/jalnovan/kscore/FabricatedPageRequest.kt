package com.jalnovan.kscore

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

internal suspend fun getFabricatedPage(
    fabricatedUrl: String,
    repository: KsCoreRepository,
): NetworkResponse {
    // Uses the repository's requestTimeout but, unlike pageRequest, passes no requestsCount.
    return NetworkManager.get(
        url = fabricatedUrl,
        timeout = repository.data.requestTimeout,
    )
}
