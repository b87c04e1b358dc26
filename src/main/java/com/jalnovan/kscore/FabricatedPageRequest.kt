package com.jalnovan.kscore

import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse

internal suspend fun getFabricatedPage(
    fabricatedUrl: String,
    repository: KsCoreRepository,
): NetworkResponse {
    // Uses the repository's requestTimeout but, unlike getSchemaPage, passes no requestsCount.
    return NetworkManager.get(
        url = fabricatedUrl,
        requestTimeout = repository.data.requestTimeout,
    )
}
