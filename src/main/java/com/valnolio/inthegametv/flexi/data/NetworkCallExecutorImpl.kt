/*
 * Sends HTTP requests through the shared NetworkManager OkHttp client and turns their outcomes
 * into plain return values: a HEAD request that yields the Last-Modified header, a GET that yields
 * the body text, and a GET whose response is discarded. Each method builds a Request, attaches ITG
 * context from the caller's resolver, and runs the blocking execute() inside
 * withContext(Dispatchers.IO). The response is closed by use. Failures go to
 * ITGLogger.sendErrorEvent with an AnalyticsContext whose code falls back to 44 when the caller
 * passes null, so callers get null or nothing instead of an exception.
 */
package com.valnolio.inthegametv.flexi.data

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.INetworkCallExecutor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import com.valnolio.inthegametv.error.ITGLogger.addITGContext

/**
 * Default implementation of the INetworkCallExecutor using the shared NetworkManager OkHttp client.
 */
class NetworkCallExecutorImpl : INetworkCallExecutor {

    /**
     * Returns the Last-Modified value on a 2xx response, or an empty string if that header is
     * absent. It returns null on a non-2xx status or a thrown exception. vastErrorLinks is
     * forwarded to both error reports.
     */
    override suspend fun executeHeadAndGetLastModified(
        url: String,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        vastErrorLinks: List<String>?,
        code: Int?,
        message: String?
    ): String? {
        try {
            val requestBuilder = Request.Builder()
                .url(url)
                .head()

            val request = requestBuilder.addITGContext(itgContextInternalResolver).build()

            return withContext(Dispatchers.IO) {
                NetworkManager.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // The empty string lets callers tell "reachable but no header" apart from the
                    // null that means failure.
                    response.headers["last-modified"] ?: ""
                } else {
                    // The caller's message and the HTTP reason phrase are joined with no
                    // separator. With message null and reason "Not Found", the report reads
                    // "Content loading failed:Not Found".
                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            code = code ?: 44,
                            httpCode = response.code,
                            message = (message ?: "Content loading failed:") + response.message,
                            url = url
                        ),
                        itgContextInternalResolver,
                        vastErrorLinks
                    )
                    null
                }
                }
            }
        } catch (exception: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first. Without
            // it, a cancelled coroutine would be swallowed and reported as a load failure.
            throw exception
        } catch (exception: Exception) {
            if (LibraryModule.enableLogs) {
                exception.printStackTrace()
            }
            ITGLogger.sendErrorEvent(
                AnalyticsContext(
                    code = code ?: 44,
                    httpCode = null,
                    message = "Content loading failed",
                    url = url
                ),
                itgContextInternalResolver,
                vastErrorLinks
            )
            return null
        }
    }

    /**
     * Returns the whole body as a string for any 2xx status except 204. A 204 yields null without
     * an error report, while non-2xx statuses and exceptions yield null after one. Neither report
     * here carries VAST error links.
     */
    override suspend fun executeGet(
        url: String,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        headers: Map<String, String>?,
        code: Int?,
        message: String?
    ): String? {
        try {
            val requestBuilder = Request.Builder()
                .url(url)

            // Caller headers are added before the ITG context, so the context is applied on top of
            // them.
            headers?.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            requestBuilder.addITGContext(itgContextInternalResolver)

            val request = requestBuilder.build()
            return withContext(Dispatchers.IO) {
                NetworkManager.client.newCall(request).execute().use { response ->
                if (response.isSuccessful && response.code != 204) {
                    // The body must be read inside use, because the response is closed when the
                    // block ends.
                    response.body?.string()
                } else {
                    // This branch is also reached for a successful 204, which is why the status is
                    // checked again before reporting.
                    if (!response.isSuccessful) {
                        ITGLogger.sendErrorEvent(
                            AnalyticsContext(
                                code = code ?: 44,
                                httpCode = response.code,
                                message = (message ?: "Content loading failed:") + response.message,
                                url = url
                            ),
                            itgContextInternalResolver
                        )
                    }
                    null
                }
                }
            }
        } catch (exception: CancellationException) {
            // Rethrown so that cancellation keeps propagating, rather than being turned into an
            // error report and a null result.
            throw exception
        } catch (exception: Exception) {
            if (LibraryModule.enableLogs) {
                exception.printStackTrace()
            }
            ITGLogger.sendErrorEvent(
                AnalyticsContext(
                    code = code ?: 44,
                    httpCode = null,
                    message = "Content loading failed",
                    url = url
                ),
                itgContextInternalResolver,
                null
            )
            return null
        }
    }

    /**
     * The body is never read; a non-2xx response or a thrown exception other than cancellation is
     * only reported, never returned.
     */
    override suspend fun executeGetNoResponse(
        url: String,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        code: Int?,
        message: String?
    ) {
        try {
            val requestBuilder = Request.Builder()
                .url(url)

            val request = requestBuilder.addITGContext(itgContextInternalResolver).build()

            withContext(Dispatchers.IO) {
                // use still closes the response even though the body is never read.
                NetworkManager.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            code = code ?: 44,
                            httpCode = response.code,
                            message = (message ?: "Content loading failed:") + response.message,
                            url = url
                        ),
                        itgContextInternalResolver
                    )
                }
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Errors thrown while building or executing the request are reported without an HTTP
            // code, and the method then returns normally.
            ITGLogger.sendErrorEvent(
                AnalyticsContext(
                    code = code ?: 44,
                    httpCode = null,
                    message = "Content loading failed",
                    url = url
                ),
                itgContextInternalResolver,
                null
            )
            if (LibraryModule.enableLogs) {
                exception.printStackTrace()
            }
        }
    }
}
