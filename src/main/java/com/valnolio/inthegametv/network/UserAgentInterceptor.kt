package com.valnolio.inthegametv.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device's own user agent (the one {userAgent} resolves to) with every request.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = System.getProperty("http.agent")
        val request = chain.request()
        if (userAgent.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build())
    }
}
