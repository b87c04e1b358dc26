/*
 * Builds analytics events, publishes them to in-process observers, and sends them to the analytics
 * service, while also holding debug state (log lines, a memory snapshot and a logger mode) for
 * debug screens. sendAnalytics first emits the event's domain snapshot to subscribers, then runs
 * two child coroutines: one posts the event through the Retrofit service, and the other prints its
 * JSON and, only when the logger mode is ENABLED, PUTs it to the environment's log URL. The debug
 * side keeps its state in flows that callers observe and that the add, clear and set methods
 * replace.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.data.AnalyticsEvent
import com.valnolio.inthegametv.data.AnalyticsEventClient
import com.valnolio.inthegametv.data.AnalyticsResponse
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.network.ITGAnalyticsService
import com.valnolio.inthegametv.utils.DateUtils
import com.valnolio.inthegametv.utils.Logger
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The service locator is called on every send, so the service instance is looked up anew each time
 * instead of being captured at construction.
 */
internal class AnalyticsRepositoryImpl(
    private val analyticsServiceLocator: () -> ITGAnalyticsService,
) : AnalyticsRepository, DebugRepository {

    private companion object {
        /**
         * Each template contains the ENV_PATH token as its environment placeholder.
         */
        const val ADMIN_VERSION_TEMPLATE = "https://adminapi.vendor.example/#env/version"
        const val ENV_PATH = "#env"
        const val OPENAPI_VERSION_TEMPLATE = "https://openapi.vendor.example/#env/version"
        const val STORKET_VERSION_TEMPLATE = "https://storket.vendor.example/#env/version"
    }

    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber has
     * received the event, and events sent while nobody collects are dropped.
     */
    private val analyticsEventFlow: MutableSharedFlow<AnalyticsEventSnapshot> = MutableSharedFlow()
    private val logsStateFlow: MutableStateFlow<List<String>> = MutableStateFlow(emptyList())
    /**
     * Holds these placeholder values until addMemoryLog first replaces them.
     */
    private val memoryStateFlow: MutableStateFlow<DebugRepository.MemoryLog> = MutableStateFlow(
        DebugRepository.MemoryLog(
            "0mb",
            "0mb",
            "false",
            "false"
        )
    )
    private val pendingLogs = ArrayList<ILog>()
    /**
     * Starts as DISABLED, so no event JSON is PUT to the log URL until setLoggerMode(ENABLED) is
     * called.
     */
    private val loggerMode = MutableStateFlow(DebugRepository.LoggerMode.DISABLED)
    private val logMutex = Mutex()

    override suspend fun sendAnalytics(
        eventType: String,
        moduleId: String?,
        moduleName: String?,
        parent: String?,
        parentId: String?,
        target: String?,
        channelSlug: String?,
        relativeTime: Long,
        playerTime: Long,
        sessionId: String?,
        campaignId: String?,
        os: String?,
        deviceType: String?,
        model: String?,
        vars: Map<String, Any>?,
        flexiSubType: String?,
        context: AnalyticsContext?,
        description: String?,
        meta: Map<String, Any?>?
    ) {
        // Each event gets a fresh random UUID. Millisecond times become second strings, for
        // example 1500 gives "1.5", and a null channel slug or session id becomes an empty string.
        val event = AnalyticsEvent(
            UUID.randomUUID().toString(),
            eventType,
            moduleId,
            moduleName,
            parent,
            parentId,
            target,
            flexiSubType,
            channelSlug.orEmpty(),
            (relativeTime / 1000.0).toString(),
            (playerTime / 1000.0).toString(),
            sessionId.orEmpty(),
            campaignId,
            AnalyticsEventClient(deviceType, model, os),
            vars,
            "2.7.0.17",
            context,
            DateUtils.getIsoTimestamp(),
            description,
            meta
        )
        // The block runs with AnalyticsEvent's companion as its receiver, which makes companion
        // members usable on the event here.
        with(AnalyticsEvent) {
            if (event.sendAsAnalytics()) {
                // Because the flow has no buffer, sendAnalytics can wait here on a slow collector
                // before any network work starts.
                analyticsEventFlow.emit(event.toDomain())
            }
        }

        // This context is serialized with Gson and sent alongside the event list in the same
        // service call.
        val errorContext = ITGLogger.ITGContextInternalWrapper(
            moduleId,
            moduleName,
            InteractionMetadata(
                campaignId,
                parent,
                parentId
            ),
            flexiSubType,
            playerTime,
            relativeTime,
        )
        // coroutineScope returns only after both children finish. If either child fails, for
        // example because the service call resumes with an exception, the scope cancels the other
        // child and rethrows the failure to the caller.
        coroutineScope {
            async {
                if (event.sendAsAnalytics()) {
                    // This bridges Retrofit's callback into a suspension. The coroutine resumes
                    // when onResponse or onFailure runs.
                    suspendCoroutine<Unit> { continuation ->
                        analyticsServiceLocator.invoke().analytics(
                            listOf(event),
                            LibraryModule.gson.toJson(errorContext)
                        ).enqueue(object: Callback<AnalyticsResponse> {
                            override fun onResponse(
                                call: Call<AnalyticsResponse>,
                                response: Response<AnalyticsResponse>
                            ) {
                                // A non-2xx reply becomes an IllegalStateException that carries
                                // the status code, for example a 500 gives "Failed due to: 500".
                                if (response.isSuccessful) {
                                    Logger.i("ITG_Analytics", "Sent events: $event")
                                    continuation.resume(Unit)
                                } else {
                                    Logger.e(
                                        "ITG_Analytics",
                                        "Failed: ${response.code()}"
                                    )
                                    continuation.resumeWithException(IllegalStateException("Failed due to: ${response.code()}"))
                                }
                            }

                            override fun onFailure(call: Call<AnalyticsResponse>, t: Throwable) {
                                // Transport errors, such as an IOException, are rethrown to the
                                // suspended coroutine without change.
                                continuation.resumeWithException(t)
                                Logger.e("ITG Analytics", "Failed: ${t.localizedMessage}")
                            }

                        })
                    }
                }
            }.start()

            async {
                val jsonEvent = LibraryModule.gson.toJson(event)
                Logger.d("ITG", jsonEvent)
                // The mode is read when the event is sent, so switching it affects only later
                // events.
                if (getLoggerMode() == DebugRepository.LoggerMode.ENABLED) {
                    executePutCall(LibraryModule.environment.logURL, jsonEvent)
                }
            }.start()
        }
    }

    override fun observeAnalyticsEvent(): Flow<AnalyticsEventSnapshot> {
        return analyticsEventFlow
    }

    override fun observeLogs(): Flow<List<String>> {
        return logsStateFlow
    }

    override fun observeMemoryLogs(): Flow<DebugRepository.MemoryLog> {
        return memoryStateFlow
    }

    override suspend fun addLog(logMessage: String) {
        logMutex.withLock {
            // The update appends to a copy of the list, so lists already given to observers are
            // not changed.
            logsStateFlow.update { it.toMutableList().apply { add(logMessage) } }
        }
    }

    override suspend fun addMemoryLog(
        needed: String,
        available: String,
        lowMemory: String,
        status: String
    ) {
        // Replaces the whole snapshot, and observers get only the newest values.
        memoryStateFlow.value = DebugRepository.MemoryLog(
            needed,
            available,
            lowMemory,
            status
        )
    }

    override fun clearLogs() {
        logsStateFlow.value = emptyList()
    }

    override fun setLoggerMode(loggerMode: DebugRepository.LoggerMode) {
        this.loggerMode.value = loggerMode
    }

    override fun getLoggerMode(): DebugRepository.LoggerMode {
        return this.loggerMode.value
    }

    /**
     * Performs a blocking GET on the authenticated client. It returns the body text, or null when
     * there is no body, and IOException reaches the caller.
     */
    @Throws(IOException::class)
    private fun executeCall(url: String): String? {
        var responseString: String? = null
        val request: Request
        request = Request.Builder()
            .url(url)
            .build()
        val response = NetworkManager.authClient.newCall(request).execute()
        responseString = response.body?.string()
        return responseString
    }

    /**
     * Performs a blocking PUT of the JSON body. Any exception is caught, its stack trace is
     * printed only when enableLogs is set, and the method then returns null.
     */
    internal fun executePutCall(url: String, body: String): String? {
        var responseString: String? = null
        try {
            // The body is encoded with the platform's default charset, not a fixed UTF-8.
            val requestBody = body.toByteArray(Charset.defaultCharset()).toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
            val request: Request
            request = Request.Builder()
                .url(url)
                .put(requestBody)
                .build()
            val response =
                NetworkManager.authNoLogClient.newCall(request).execute()
            responseString = response.body?.string()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
        return responseString
    }
}
