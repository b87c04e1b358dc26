package com.valnolio.inthegametv.network

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternalWrapper.Companion.toErrorContextInternal
import okhttp3.Interceptor
import okhttp3.Response

class ITGLoggerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        try {
            val request = chain.request()
            // The logging context travels in a private header that is stripped before sending.
            val itgContextHeader = request.header("itg_log_context_")

            // Read before removal so the logging context is still available after the header is
            // kept off the wire.
            val newRequest = request.newBuilder()
                .removeHeader("itg_log_context_")
                .build()
            response = chain.proceed(newRequest)

            ITGLogger.sendLogEvent(
                "URL request",
                mapOf(
                    "request" to newRequest.toString(),
                    "response" to response.toString()
                )
            ) {
                // Runs only if the logger invokes it. A missing or malformed header falls back to
                // DEFAULT instead of failing the log call.
                (
                    try {
                        LibraryModule.gson.fromJson(
                            itgContextHeader,
                            ITGLogger.ITGContextInternalWrapper::class.java
                        )
                    } catch (e: Exception) {
                        ITGLogger.ITGContextInternalWrapper.DEFAULT
                    }
                ).toErrorContextInternal()
            }

            return response
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            // A response already received is returned as it is. Only when none came is the
            // original request passed on unchanged, with the context header still attached.
            return response ?: chain.proceed(chain.request())
        }
    }
}
