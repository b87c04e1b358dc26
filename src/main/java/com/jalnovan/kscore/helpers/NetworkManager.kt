/*
 * Sends GET and POST requests and log uploads through one shared Retrofit API, and turns every
 * outcome into a NetworkResponse variant. A public get or post call wraps the attempt in
 * repeatRequests, and each attempt reaches returnResponseOK for a 2xx reply or returnResponseError
 * for a non-2xx reply or a thrown exception. Both builders record timing and the request
 * parameters in an ErrorItem and report events to KsCoreManager.logEvent. Promo ads are fetched
 * through a separate RetrofitClient and never pass through the retry and response mapping path.
 */
package com.jalnovan.kscore.helpers

import android.content.Context
import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import com.jalnovan.kscore.user.model.PromoAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object NetworkManager {
    val TAG = "DomoNetworkManager"

    /**
     * Built on first use and then shared by get, post and sendLog. Responses come back as raw
     * strings through the scalars converter, and each request passes its own Timeout value to the
     * API call.
     */
    private val api: NetworkApi by lazy {
        val okHttpClient = OkHttpClient.Builder()
            .build()

        Retrofit.Builder()
            .addCallAdapterFactory(TimeoutAdapterFactory())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(okHttpClient)
            .baseUrl("https://www.media-portal.example")
            .build()
            .create(NetworkApi::class.java)
    }

    /**
     * Exceptions are caught inside each attempt. An attempt therefore always yields a
     * NetworkResponse, and only a ResponseError makes repeatRequests try again.
     */
    suspend fun get(
        url: String, timeout: Int = 3000,
        tries: Int = 1
    ): NetworkResponse {
        return repeatRequests(tries) {
            Utils.log("$TAG: get url = $url | timeout = $timeout")
            KsCoreManager.logEvent(
                System.currentTimeMillis(),
                mapOf("get" to url)
            )
            // The start time is taken for each attempt, so the duration in an ErrorItem covers
            // only that attempt and not earlier retries.
            val startTime = System.currentTimeMillis()
            try {
                val response = api.get(url, Timeout.Custom(timeout))
                if (response.isSuccessful) {
                    // A null body becomes an empty string, which returnResponseOK reports as
                    // ResponseEmpty rather than as a failure.
                    returnResponseOK(url, response.body() ?: "", startTime, null)
                } else {
                    returnResponseError(url, response, startTime, null)
                }
            } catch (e: Exception) {
                returnResponseError(url, e, startTime, null)
            }
        }
    }

    /**
     * Wraps postRequest in the same retry loop as get. The type argument picks between a JSON body
     * and form-style parameters.
     */
    suspend fun post(
        url: String,
        parameters: Map<String, Any>? = null,
        timeout: Int = 5000,
        tries: Int = 1,
        type: PostType = PostType.Json
    ): NetworkResponse {
        return repeatRequests(tries) {
            postRequest(timeout, url, parameters, type)
        }
    }

    suspend fun sendLog(
        sendLog: String,
        context: Context,
        log: String
    ) {
        // Runs on the IO dispatcher because sendLogRequest writes and reads a file in the cache
        // directory.
        withContext(Dispatchers.IO) {
            sendLogRequest(context, log, sendLog)
        }
    }

    private suspend fun postRequest(
        timeout: Int,
        url: String,
        parameters: Map<String, Any>?,
        type: PostType
    ): NetworkResponse {
        Utils.log("$TAG: post url = $url | timeout = $timeout")
        KsCoreManager.logEvent(System.currentTimeMillis(), mapOf("post" to url))
        val startTime = System.currentTimeMillis()
        return try {
            val response = when (type) {
                // With null parameters the body is an empty JSON object, "{}".
                PostType.Json -> api.post(
                    url,
                    JSONObject(parameters ?: emptyMap<String, Any>()).toString().toRequestBody("application/json".toMediaType()),
                    Timeout.Custom(timeout)
                )
                // Each value is converted with toString, so a value of 5 is sent as "5". Null
                // parameters become an empty map.
                PostType.Params -> api.postParams(url, parameters.orEmpty().mapValues { it.value.toString() }, Timeout.Custom(timeout))
            }
            if (response.isSuccessful) {
                returnResponseOK(url, response.body() ?: "", startTime, parameters)
            } else {
                returnResponseError(url, response, startTime, parameters)
            }
        } catch (e: Exception) {
            returnResponseError(url, e, startTime, parameters)
        }
    }

    /**
     * Uploads the log text as a file part.
     */
    private suspend fun sendLogRequest(context: Context, logString: String, url: String) {
        // Each call overwrites the same cache file. Any failure is only logged and never reaches
        // the caller, and the upload's reply is not inspected.
        try {
            val file = java.io.File(context.cacheDir, "ks_log.txt").apply { writeText(logString) }
            val part = MultipartBody.Part.createFormData("file", file.name, file.readBytes().toRequestBody("text/plain".toMediaType()))
            api.uploadFile(url, part)
        } catch (e: Exception) {
            Utils.log("$TAG: sendLog failed = $e")
        }
    }

    private fun returnResponseOK(
        url: String,
        response: String,
        requestTime: Long,
        params: Map<String, Any>?
    ): NetworkResponse {
        // Only URLs containing "entitlements" have their full response body logged. Other URLs log
        // just the URL.
        if (url.contains("entitlements")) {
            KsCoreManager.logEvent(
                System.currentTimeMillis(),
                mapOf("onSuccess" to "($url)", "response" to response)
            )
        } else {
            KsCoreManager.logEvent(
                System.currentTimeMillis(),
                mapOf("onSuccess" to "($url)")
            )
        }

        // A blank body, whether empty or whitespace only, is reported as ResponseEmpty with
        // responseCode 200 and the message "service is empty".
        return if (response.isBlank()) {
            Utils.log("$TAG: empty response")
            val requestDuration = System.currentTimeMillis() - requestTime
            // The parameters are serialized as JSON only for the diagnostic payload. A
            // serialization failure leaves the payload as an empty string.
            val postParams = if (params != null) {
                try {
                    JSONObject(params).toString()
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }

            NetworkResponse.ResponseEmpty(
                ErrorItem(
                    responseCode = 200,
                    responseTime = requestDuration,
                    endpointUrl = url,
                    errorMessage = "service is empty",
                    payloadDataJson = postParams
                )
            )
        } else {
            Utils.log("$TAG: Success + $url")
            try {
                // nextValue reads the first JSON value in the body. An object or array is wrapped
                // in its own variant. Any other value, such as the bodies 42 or true, falls to
                // ResponseString, which holds the raw text.
                when (val jsonResponse = JSONTokener(response).nextValue()) {
                    is JSONObject -> {
                        // When Utils.isEmpty reports the object as empty, the result is the same
                        // ResponseEmpty as for a blank body.
                        if (Utils.isEmpty(jsonResponse)) {
                            val requestDuration = System.currentTimeMillis() - requestTime
                            val postParams = if (params != null) {
                                try {
                                    JSONObject(params).toString()
                                } catch (e: Exception) {
                                    ""
                                }
                            } else {
                                ""
                            }

                            NetworkResponse.ResponseEmpty(
                                ErrorItem(
                                    responseCode = 200,
                                    responseTime = requestDuration,
                                    endpointUrl = url,
                                    errorMessage = "service is empty",
                                    payloadDataJson = postParams
                                )
                            )
                        } else {
                            NetworkResponse.ResponseJSONObject(jsonResponse)
                        }
                    }

                    is JSONArray -> {
                        // An empty array is treated like an empty object, with the same code 200
                        // and message.
                        if (Utils.isEmpty(jsonResponse)) {
                            val requestDuration = System.currentTimeMillis() - requestTime
                            val postParams = if (params != null) {
                                try {
                                    JSONObject(params).toString()
                                } catch (e: Exception) {
                                    ""
                                }
                            } else {
                                ""
                            }

                            NetworkResponse.ResponseEmpty(
                                ErrorItem(
                                    responseCode = 200,
                                    responseTime = requestDuration,
                                    endpointUrl = url,
                                    errorMessage = "service is empty",
                                    payloadDataJson = postParams
                                )
                            )
                        } else {
                            NetworkResponse.ResponseJSONArray(jsonResponse)
                        }
                    }

                    else -> NetworkResponse.ResponseString(response)
                }
            } catch (e: Exception) {
                // A body that fails to parse as JSON is reported as ResponseEmpty, not
                // ResponseError, so repeatRequests returns it without retrying.
                val requestDuration = System.currentTimeMillis() - requestTime
                val postParams = if (params != null) {
                    try {
                        JSONObject(params).toString()
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    ""
                }

                NetworkResponse.ResponseEmpty(
                    ErrorItem(
                        responseCode = 200,
                        responseTime = requestDuration,
                        endpointUrl = url,
                        errorMessage = "service is empty",
                        payloadDataJson = postParams
                    )
                )
            }
        }
    }

    /**
     * The error argument is typed Any so that it can accept either a non-2xx Response or a caught
     * exception.
     */
    private fun returnResponseError(
        url: String,
        error: Any,
        requestTime: Long,
        params: Map<String, Any>?
    ): NetworkResponse.ResponseError {
        // A Response or HttpException gives its HTTP status message. Any other exception gives its
        // toString.
        val errorMessage: String = when (error) {
            is Response<*> -> error.message()
            is HttpException -> error.message()
            is Exception -> error.toString()
            else -> ""
        }

        // Only HTTP failures carry a real status code. Timeouts, IO errors and other exceptions
        // get -1.
        val errorCode = when (error) {
            is Response<*> -> error.code()
            is HttpException -> error.code()
            else -> -1
        }
        Utils.log("$TAG: onFailure = $errorMessage. url = $url")

        KsCoreManager.logEvent(
            System.currentTimeMillis(),
            mapOf("onFailure ($url)" to errorMessage)
        )

        // The duration runs from the attempt's start until the error was mapped.
        val requestDuration = System.currentTimeMillis() - requestTime
        val postParams = if (params != null) {
            try {
                JSONObject(params).toString()
            } catch (e: Exception) {
                ""
            }
        } else {
            ""
        }

        // message type 9 for HTTP errors, 10 for any other failure
        return if (error is HttpException || error is Response<*>) {
            NetworkResponse.ResponseError(
                9,
                ErrorItem(
                    responseCode = errorCode,
                    responseTime = requestDuration,
                    endpointUrl = url,
                    errorMessage = errorMessage,
                    payloadDataJson = postParams
                )
            )
        } else {
            NetworkResponse.ResponseError(
                10,
                ErrorItem(
                    responseCode = errorCode,
                    responseTime = requestDuration,
                    endpointUrl = url,
                    errorMessage = errorMessage,
                    payloadDataJson = postParams
                )
            )
        }
    }

    /**
     * Runs block up to tries times and stops at the first result that is not a ResponseError. For
     * example, with tries = 3 and results error, error, ResponseEmpty, the ResponseEmpty is
     * returned after the third call. If all three are errors, the last error is returned.
     */
    private suspend fun repeatRequests(
        tries: Int,
        block: suspend () -> NetworkResponse
    ): NetworkResponse {
        var lastResponse: NetworkResponse? = null

        // The repeat index it starts at 0, so the first failed attempt is logged as "Retry 0".
        repeat(tries) {
            val response = block()

            if (response is NetworkResponse.ResponseError) {
                lastResponse = response
                Log.d("checkRetries", "Retry $it failed: ${response.messageType}")
            } else {
                // repeat is inline, so this return leaves repeatRequests at once and skips the
                // remaining attempts.
                return response
            }
        }

        return lastResponse!!
    }

    /**
     * Returns null for a blank URL, a non-2xx reply, a body without ads or any exception.
     * Otherwise it returns the first ad in the list.
     */
    suspend fun fetchPromoActivity(
        promoUrl: String
    ): PromoAd? {
        if (promoUrl.isBlank()) return null

        return try {
            // Uses RetrofitClient rather than the shared api, so the timeout adapter and the retry
            // path do not apply here.
            val api = RetrofitClient.create(ApiPromoActivity::class.java)
            val response = api.getPromoAds(promoUrl)

            if (response.isSuccessful) {
                response.body()?.ads?.firstOrNull()
            } else null
        } catch (e: Exception) {
            null
        }
    }
}
