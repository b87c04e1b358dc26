/*
 * Fetches the fabricated page; a JSON object response is kept in repository.data and written to
 * fabricated.json, and an error response has its error item passed to KsCoreManager.reportError.
 */
package com.jalnovan.kscore

import android.util.Log
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun fetchFabricated(
    fabricatedUrl: String,
    repository: KsCoreRepository,
) = coroutineScope {
    // The async result is awaited at once, so the request runs as a plain sequential call.
    val pagePromise = async { getFabricatedPage(fabricatedUrl, repository) }
    val response = pagePromise.await()

    Log.d("checkCoroutines", "getFabricated: response")

    (response as? NetworkResponse.ResponseJSONObject)?.let {
        // Held in memory and in fabricated.json, which clearCacheData deletes.
        repository.data.fabricated = it.response
        Utils.saveJson(
            repository.data.applicationContext,
            "fabricated.json",
            it.response.toString(),
        )
    }

    (response as? NetworkResponse.ResponseError)?.let {
        KsCoreManager.reportError(it.errorItem)
    }
}
