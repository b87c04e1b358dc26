/*
 * Runs a prepared request on the shared client and returns the body text, recording any failure in
 * the resolver's errorContext.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import okhttp3.Request

internal suspend fun FlexiFrameResolver.executeRequest(request: Request, url:String):String? {
    val response = NetworkManager.client.newCall(request).execute()

    if (!response.isSuccessful) {
        errorContext = AnalyticsContext(
            44,
            null,
            "Content loading failed: ${response.message}",
            url
        )
        response.close()
        return null
    }
    // Clearing here means a success wipes out a failure left by an earlier call.
    errorContext = null
    return response.body?.string()
}
