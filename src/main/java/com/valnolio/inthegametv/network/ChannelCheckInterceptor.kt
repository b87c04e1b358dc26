package com.valnolio.inthegametv.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks the settings CDN for a fresh copy, so a changed mute switch takes effect at the next load.
 */
class ChannelCheckInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Cache-Control", "no-cache").build())
}
