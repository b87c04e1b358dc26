package com.valnolio.inthegametv.flexi.domain.request

import com.valnolio.inthegametv.di.NetworkManager
import okhttp3.Request
import okhttp3.Response

/**
 * Sends [builder] through [NetworkManager]'s OkHttpClient and returns the raw OkHttp [Response].
 */
internal fun makeRequestResponse(builder: Request.Builder): Response {
    // Blocks this thread, throws IOException on failure; caller must close the Response.
    return NetworkManager.client.newCall(builder.build()).execute()
}
