/*
 * Turns two callback-based Retrofit requests into suspending calls that resume with the parsed
 * body or throw. The channel check builds its service through ITGChannelCheckService.create(),
 * while the schedule load asks baseServiceLocator for a service. Both cancel the underlying Call
 * when the coroutine is cancelled, and both turn error statuses and missing bodies into
 * exceptions.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse
import com.valnolio.inthegametv.data.model.ScheduleResponse
import com.valnolio.inthegametv.network.ITGChannelCheckService
import com.valnolio.inthegametv.network.ITGService
import com.valnolio.inthegametv.utils.DateUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * baseServiceLocator is invoked on every loadChannel call, so whichever ITGService it returns at
 * that moment is the one used.
 */
class ChannelSourceImpl(
    private val baseServiceLocator: () -> ITGService
) : ChannelSource {
    /**
     * The cancellation hook is attached before enqueue, so a cancel that arrives once the request
     * has started still reaches the Call.
     */
    override suspend fun checkChannel(
        accountId: String?,
        env: String?,
        errorContextInternalString: String?
    ): List<Channel> =
        suspendCancellableCoroutine { continuation ->
            ITGChannelCheckService.create().channelCheck(accountId, env)
                .also { call -> continuation.invokeOnCancellation { call.cancel() } }
                .enqueue(object : Callback<List<Channel>> {
                    override fun onResponse(
                        call: Call<List<Channel>>,
                        response: Response<List<Channel>>
                    ) {
                        if (response.isSuccessful) {
                            val channels = response.body()
                            if (channels != null) {
                                continuation.resume(channels)
                            } else {
                                // A 2xx response with no body throws a NullPointerException rather
                                // than returning an empty list.
                                continuation.resumeWithException(NullPointerException("Body is null!"))
                            }
                        } else {
                            // Error statuses carry only the numeric code as the message; for
                            // example, a 503 response throws Exception("503").
                            continuation.resumeWithException(Exception(response.code().toString()))
                        }
                    }

                    override fun onFailure(call: Call<List<Channel>>, t: Throwable) {
                        Logger.d("ChannelSourceImpl", "onFailure ${t.message}")
                        // Transport or conversion failures reach the caller unchanged; if the
                        // coroutine was already cancelled, this resume has no effect.
                        continuation.resumeWithException(t)
                    }
                })
        }

    override suspend fun loadChannel(
        accountId: String?,
        channels: List<String>?,
        clientVars: String?,
        errorContextInternalString: String?
    ): LoadChannelPayloadResponse =
        suspendCancellableCoroutine { continuation ->
            val service = baseServiceLocator()
            val call: Call<ScheduleResponse?> =
                service.getSchedule(channels, accountId, clientVars, errorContextInternalString)
            // Registered before enqueue, so cancelling the coroutine after this point cancels the
            // HTTP request.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback<ScheduleResponse?> {
                override fun onResponse(
                    call: Call<ScheduleResponse?>,
                    response: Response<ScheduleResponse?>
                ) {
                    if (response.isSuccessful) {
                        val scheduleResponse = response.body()
                        if (scheduleResponse != null) {
                            // The server's Date header stamps the payload when present; otherwise
                            // the device's current epoch milliseconds are used, so the timestamp
                            // is never null.
                            val dateHeader = DateUtils.getDateHeader(response)
                            val loadChannelPayloadResponse = LoadChannelPayloadResponse(
                                scheduleResponse,
                                dateHeader ?: System.currentTimeMillis()
                            )
                            continuation.resume(loadChannelPayloadResponse)
                        } else {
                            continuation.resumeWithException(NullPointerException("Body is null!"))
                        }
                    } else {
                        // The code and the error body text are logged before throwing, with "none"
                        // logged when there is no error body.
                        Logger.e("ITGServiceManager", response.code().toString())
                        Logger.e("ITGServiceManager", response.errorBody()?.string() ?: "none")
                        continuation.resumeWithException(Exception(response.code().toString()))
                    }
                }

                override fun onFailure(call: Call<ScheduleResponse?>, throwable: Throwable) {
                    // A throwable without a message is logged as an empty string before being
                    // rethrown.
                    Logger.e("ITGServiceManager", throwable.message ?: "")
                    continuation.resumeWithException(throwable)
                }
            })
        }
}
