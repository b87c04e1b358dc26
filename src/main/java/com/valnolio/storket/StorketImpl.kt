package com.valnolio.storket

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valnolio.storket.util.OkHttpUtil.dateHeader
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Live-events client. init opens a session for the channel ({"sessionId", "pingInterval" in ms,
 * "events"}); each ping then asks for the events since the server time of the previous answer.
 * Every event is emitted as it arrives.
 */
class StorketImpl(
    private val initUrl: String,
    private val pingUrl: String,
    private val accountId: String,
    private val channelSlug: String,
) {
    private val client = OkHttpClient()

    fun init(): Flow<JsonObject> = flow {
        val (session, initTime) = get(
            initUrl.toHttpUrl().newBuilder()
                .addQueryParameter("accountId", accountId)
                .addQueryParameter("channelSlug", channelSlug)
                .build().toString()
        )
        session.getAsJsonArray(EVENTS)?.forEach { emit(it.asJsonObject) }
        val sessionId = session.get("sessionId")?.asString.orEmpty()
        val interval = session.get("pingInterval")?.asLong ?: DEFAULT_PING_INTERVAL
        var since = initTime
        while (true) {
            delay(interval)
            try {
                val (answer, serverTime) = get(
                    pingUrl.toHttpUrl().newBuilder()
                        .addQueryParameter("sessionId", sessionId)
                        .addQueryParameter("since", since.toString())
                        .build().toString()
                )
                since = serverTime
                answer.getAsJsonArray(EVENTS)?.forEach { emit(it.asJsonObject) }
            } catch (e: IOException) {
                // A failed ping is retried at the next interval with the same "since".
                e.printStackTrace()
            }
        }
    }.flowOn(Dispatchers.IO)

    // The answer's JSON and the server time it was given at (device time without a Date header).
    private fun get(url: String): Pair<JsonObject, Long> =
        client.newCall(Request.Builder().url(url).build()).execute().use { response: Response ->
            if (!response.isSuccessful) throw IOException("Storket answered ${response.code}")
            JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject to
                (response.dateHeader ?: System.currentTimeMillis())
        }

    private companion object {
        const val EVENTS = "events"
        const val DEFAULT_PING_INTERVAL = 5000L
    }
}
