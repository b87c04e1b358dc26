/*
 * Fetches creatives and flexi content over HTTP. fetchCreatives asks the injected locator for a
 * service on every call and turns Retrofit's enqueue callback into a suspend function, resuming
 * with domain creatives or throwing. fetchFlexiByUrl goes through executeCall, which runs a
 * blocking request on the shared authorized OkHttp client on the IO dispatcher and returns the
 * body text.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.data.model.CreativeResponse
import com.valnolio.inthegametv.data.model.CreativeResponse.Companion.toDomain
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.Creative
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.network.ITGService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ActivityRepositoryImpl(
    private val authorizedServiceLocator: () -> ITGService
) : ActivityRepository {
    override suspend fun fetchCreatives(
        creativesUrl: String,
        errorContextInternalString: String
    ): List<Creative> =
        suspendCoroutine { continuation ->
            authorizedServiceLocator.invoke()
                .getCreatives(creativesUrl, errorContextInternalString)
                .enqueue(object : Callback<List<CreativeResponse>> {
                    override fun onResponse(
                        call: Call<List<CreativeResponse>>,
                        response: Response<List<CreativeResponse>>
                    ) {
                        if (response.isSuccessful) {
                            // An empty list fails the same way as a null body, with
                            // NullPointerException; only a non-empty list resumes with mapped
                            // creatives.
                            response.body()?.takeIf { it.isNotEmpty() }?.let { response ->
                                continuation.resume(response.map { it.toDomain() })
                            } ?: continuation.resumeWithException(NullPointerException("Response body is null!"))
                        } else {
                            // A non-2xx response fails with an exception whose message is only the
                            // status code, e.g. "404".
                            continuation.resumeWithException(Exception("${response.code()}"))
                        }
                    }
                    override fun onFailure(call: Call<List<CreativeResponse>>, t: Throwable) {
                        // Transport errors reach the suspended caller unchanged.
                        continuation.resumeWithException(t)
                    }
                })
        }

    // Strings are returned as the raw body; any other type is parsed with Gson.
    private suspend inline fun <reified T> executeCall(url: String): T {
        val request = Request.Builder()
            .url(url)
        return withContext(Dispatchers.IO) {
            // execute() blocks the thread, which is why this runs inside
            // withContext(Dispatchers.IO).
            val response: okhttp3.Response = NetworkManager.authClient.newCall(request.build()).execute()
            if (!response.isSuccessful) {
                response.close()
                error("Response gives ${response.code}")
            }
            // T is reified, so this check is decided for each call site; a String target skips
            // Gson entirely.
            if (String::class == T::class) {
                response.body?.string() as T
            } else {
                LibraryModule.gson.fromJson(response.body?.string(), T::class.java)
            }
        }
    }


    override suspend fun fetchFlexiByUrl(url: String): String {
        // T is inferred as String from the return type, so the raw body text comes back unparsed.
        return executeCall(url)
    }
}
