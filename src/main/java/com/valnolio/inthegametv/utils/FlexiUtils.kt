/*
 * Turns Flexi JSON into a domain FlexiModel via Gson and keeps the raw text on the result. On any
 * parse or mapping failure, it sends an error event carrying the exception message and url, then
 * returns null.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.data.model.FlexiModelResponse
import com.valnolio.inthegametv.flexi.data.model.FlexiModelResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

internal object FlexiUtils {

    internal fun parseFlexi(
        json: String,
        url: String?,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal
    ): FlexiModel? = try {
        // rawJson holds the exact input string rather than a re-serialised form.
        LibraryModule.gson
            .fromJson(json, FlexiModelResponse::class.java)
            .toDomain()
            .copy(rawJson = json)
    } catch (e: Exception) {
        ITGLogger.sendErrorEvent(
            AnalyticsContext(
                42,
                null,
                "Flexi parsing failed: ${e.message}",
                url,
            ),
            itgContextInternalResolver
        )
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
        null
    }
}
