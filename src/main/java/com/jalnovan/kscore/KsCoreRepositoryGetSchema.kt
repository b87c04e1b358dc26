/*
 * Requests the event schema, applies it through handleSchema and caches it to schema.json so
 * loadSchema can read it on a later start. On an error from the primary eventSchemas source, when
 * fallback is set and a fallback source is configured, it retries once through getSchema with
 * fallback false, so the second attempt cannot retry again. Every other error is reported through
 * KsCoreManager.
 */
package com.jalnovan.kscore

import android.util.Log
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun KsCoreRepository.fetchSchema(db: String?, repository: KsCoreRepository, requestsCount: Int, fallback: Boolean): Unit = coroutineScope {
    val url = db.orEmpty()
    // The request is started with async and awaited at once, so it completes before the response
    // is handled.
    async { pageRequest(url, repository, requestsCount) }.await().let { response ->
        Log.d("checkCoroutines", "getSchema: response")
        (response as? NetworkResponse.ResponseJSONObject)?.let { jsonResponse ->
            Log.d("getReal", "getSchema onSuccess string onSuccess= $response")
            handleSchema(jsonResponse.response)
            // The schema is applied before it is cached, so a failure while handling it leaves the
            // previous file in place.
            Utils.saveJson(data.applicationContext, "schema.json", jsonResponse.response.toString())
        }
        (response as? NetworkResponse.ResponseError)?.let { errorResponse ->
            // Retry once with the fallback source of the event schemas
            if (fallback && url == KsCoreConfig.sources.eventSchemas && KsCoreConfig.sources.eventSchemasFallback.isNotBlank()) {
                getSchema(KsCoreConfig.sources.eventSchemasFallback, data.networkRequestsCount, false)
            } else {
                KsCoreManager.reportError(errorResponse.errorItem)
            }
        }
    }
}
