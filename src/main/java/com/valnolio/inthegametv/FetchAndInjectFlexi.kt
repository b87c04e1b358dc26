/*
 * Fetches a flexi payload through the fetchRawFlexi use case and injects it into the overlay: a
 * JSON array is split into one JSON object string per element for injectFlexi, and any failure
 * inside the try block sends the raw text, with the URL, to injectFlexiInternal.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.FetchRawFlexi
import java.net.URL
import org.json.JSONArray

internal suspend fun ITGOverlayView.fetchAndInjectFlexi(flexiUrl: URL) {
    val useCase = UseCaseModule.fetchRawFlexi
    val result = useCase.invoke(FetchRawFlexi.Param(flexiUrl.toString()))

    // A failed result or a null body injects nothing.
    if (result is Resource.Success) {
        (result.value as String?)?.let { jsonString ->
            try {
                val jsonArray = JSONArray(jsonString);
                val flexiList = (0 until jsonArray.length())
                    .map { jsonArray.getJSONObject(it).toString() }
                injectFlexi(flexiList)
            } catch (e: Exception) {
                // Not a JSON array of objects: inject the raw response as is
                injectFlexiInternal(jsonString, flexiUrl.toString(), null)
            }
        }
    }
}
