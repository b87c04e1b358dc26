/*
 * Fetches a page, and for JSON responses normalises its domoPageView block before storing it and,
 * if asked, reporting a page view. The response is returned to the caller unchanged.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

/**
 * Load page with network response.
 *
 * @param url url
 * @param timeout timeout
 * @param tries tries
 * @return NetworkResponse
 */
internal suspend fun CoreViewModel.fetchPageResponse(
    url: String,
    timeout: Int,
    tries: Int,
    shouldReport: Boolean,
    isRefreshed: Boolean,
    isInterstitial: Boolean,
): NetworkResponse = coroutineScope {
    val networkDeferred = async { getPageRequest(url, timeout, tries) }
    // The request is awaited at once, so the code below always sees the finished response.
    val networkResponse = networkDeferred.await()

    if (networkResponse is NetworkResponse.ResponseJSONObject) {
        var pageViewObject = JSONObject()

        // Without domoPageView, an empty object is still stored and no page view is reported.
        if (networkResponse.response.has("domoPageView")) {
            pageViewObject = Utils.getJsonObject(networkResponse.response, "domoPageView")
            // The is_blocked_content object is replaced by its entry for the region that
            // KsCoreManager.isAbroad selects.
            pageViewObject.put(
                "is_blocked_content",
                Utils.getJsonObject(pageViewObject, "is_blocked_content").opt(
                    if (KsCoreManager.isAbroad) "international" else "israel"
                )
            )
            pageViewObject.put("page_url", Utils.encodeOnce(Utils.getJsonStringValue(pageViewObject, "page_url")))
        }

        updateDomoPageView(pageViewObject)

        if (shouldReport && Utils.isNotEmpty(pageViewObject)) {
            reportPv(isRefreshed, isInterstitial = isInterstitial)
        }
    }

    networkResponse
}
