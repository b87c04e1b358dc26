/*
 * Sends a request on the authorized client when useITGToken is set and on the plain client
 * otherwise, then parses the JSON reply into a ManifestResponse and returns its result. A
 * non-success status is reported to ITGLogger along with vastErrorLinks, then raised as an
 * exception.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import okhttp3.Request

internal suspend fun FlexiFrameResolver.executePostRequest(
    useITGToken: Boolean,
    request: Request,
    url: String,
    itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
    vastErrorLinks: List<String>?,
): String? {
    val response =
        (if (useITGToken) NetworkManager.authClient else NetworkManager.client).newCall(request)
            .execute()

    if (!response.isSuccessful) {
        ITGLogger.sendErrorEvent(
            AnalyticsContext(
                44,
                null,
                "Content loading failed: ${response.message}",
                url
            ), itgContextInternalResolver, vastErrorLinks
        )
        // The response is closed before throwing because its body is never read on this path.
        response.close()
        throw IllegalStateException("Not successful response")
    }
    return LibraryModule.gson.fromJson(
        response.body?.string() ?: "", FlexiFrameResolver.ManifestResponse::class.java
    ).result
}
