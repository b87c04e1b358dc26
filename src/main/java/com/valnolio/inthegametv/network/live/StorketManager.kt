/*
 * Implements LiveManager over a Storket event flow. Events collected on an IO scope are appended
 * to a buffer, and each new event restarts a 50 ms main-thread timer, so a burst is processed as
 * one batch. The batch keeps only the latest event for each message type and device list. Each
 * remaining event goes to the handler bound for its messageType, after conversion from a Gson
 * JsonObject to an org.json JSONObject. connect starts the flow before calling registerEvents,
 * because isClosed reports closed until storketJob is set; close clears the handlers and cancels
 * the jobs.
 */
package com.valnolio.inthegametv.network.live

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.storket.StorketImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

internal class StorketManager(
    coroutineScope: CoroutineScope,
    private val itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal
) :
    LiveManager() {

    init {
        // Assigned at construction, so liveManagerScope is already set when connect calls
        // registerEvents.
        liveManagerScope = coroutineScope
    }

    override val itgContextInternal: suspend () -> ITGLogger.ITGContextInternal
        get() = itgContextInternalResolver

    /**
     * Owns the flow collection; close cancels the job running in it but not the scope itself.
     */
    private val storketScope = CoroutineScope(Dispatchers.IO)

    private var storketJob: Job? = null
    private var storketObserveJob: Job? = null
    /**
     * Written by the IO collector and drained on the main thread, so every access is guarded by
     * synchronized on the list.
     */
    private val eventsBuffer = mutableListOf<JsonObject>()
    /**
     * Runs handleEvents on the main looper; its pending callbacks are removed on each new event so
     * that the batch waits for a quiet period.
     */
    private val eventsHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by messageType; binding the same type again replaces the previous handler.
     */
    private val handlers = mutableMapOf<String, (JsonObject) -> Unit>()

    private val eventDistinctSelector: (List<JsonObject>) -> List<JsonObject> =
        { buffer ->
            val distinctTypes = HashSet<String>()
            val distinctEvents: MutableList<JsonObject> = ArrayList()
            for (event in buffer) {
                // For example, messageType injectFlexi with devices ["tv","mobile"] gives the key
                // injectFlexi_tv_mobile, and an event without a devices array gives injectFlexi_.
                val messageType = getMessageType(event) + "_" + getDevices(event)
                Logger.d(
                    this::class.java.simpleName,
                    "eventDistinctSelector messageType=$messageType"
                )
                // HashSet.add returns false for a key already seen, so only the first event per
                // key in the order given is kept.
                if (distinctTypes.add(messageType)) {
                    distinctEvents.add(event)
                }
            }
            distinctEvents
        }

    private fun registerStorket(accountId: String, channelSlug: String) {
        try {
            // Cancelling the earlier collection first leaves a single active flow when connect is
            // called again.
            storketJob?.cancel()
            storketJob =
                StorketImpl(
                    LibraryModule.environment.storketURL,
                    LibraryModule.environment.storketPingURL,
                    accountId,
                    channelSlug
                )
                    .init()
                    .onEach { event ->
                        Logger.d(this::class.java.simpleName, "onEach add messageType=${getMessageType(event)}")
                        synchronized(eventsBuffer) { eventsBuffer.add(event) }
                        // Removing every pending callback and posting a new one means handleEvents
                        // fires only once 50 ms pass with no further event.
                        eventsHandler.removeCallbacksAndMessages(null)
                        eventsHandler.postDelayed({
                            handleEvents()
                        }, 50)
                    }
                    .launchIn(storketScope)
        } catch (e: Exception) {
            // Exceptions are printed only when logging is enabled; connect still goes on to call
            // registerEvents.
            if (LibraryModule.enableLogs) e.printStackTrace()
        }

    }

    private fun handleEvents() {
        // Invert the buffer's order and take the first event for each messageType and devices pair (reversing at the end to retain the original order)
        try {
            val allEvents = synchronized(eventsBuffer) {
                eventDistinctSelector(eventsBuffer.asReversed()).asReversed().also {
                    // The buffer is cleared under the same lock as the selection, so an event the
                    // collector adds meanwhile waits for the next batch and is not lost.
                    eventsBuffer.clear()
                }
            }
            Logger.d(this::class.java.simpleName, "handleEvents allEvents=${allEvents.size}")
            allEvents.toList().forEach { event ->
                handleEvent(event)
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    private fun handleEvent(event: JsonObject) {
        try {
            val messageType = getMessageType(event)
            // Events whose type has no bound handler are logged and then dropped.
            val handler = handlers[messageType]
            Logger.d(this::class.java.simpleName, "handleEvent messageType=$messageType has handler=${handler != null}")
            handler?.invoke(event)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    override fun connect(accountId: String, channelSlug: String, environment: ITGEnvironment) {
        registerStorket(accountId, channelSlug)
        registerEvents()
    }

    override fun isClosed(): Boolean {
        // True until registerStorket assigns storketJob, and again after close.
        return storketJob == null && storketObserveJob == null
    }

    override fun close() {
        // Clearing the handlers means a debounce callback still pending after close finds no
        // handler and dispatches nothing.
        handlers.clear()
        storketJob?.cancel()
        storketObserveJob?.cancel()
        storketJob = null
        storketObserveJob = null
    }

    override fun bind(injectionType: String, onDataReceived: (JSONObject) -> Unit) {
        // The Gson object is serialized and parsed again, so LiveManager handlers receive org.json
        // objects.
        handlers[injectionType] = { jsonObject ->
            onDataReceived.invoke(JSONObject(jsonObject.toString()))
        }
    }

    private fun getMessageType(event: JsonObject): String {
        // toString on a string primitive keeps its JSON quotes, which are stripped here so the
        // value matches the keys used in bind.
        val messageTypeTemp = event.getAsJsonPrimitive("messageType").toString()
        return messageTypeTemp.replace("\"", "")
    }

    private fun getDevices(event: JsonObject): String {
        return try {
            val deviceTypes: JsonArray = event.getAsJsonArray("devices")
            // Each element loses brackets and quotes from its JSON text, so nested arrays are
            // flattened into the joined string.
            deviceTypes.joinToString("_") { element ->
                element.toString().replace("[", "").replace("]", "")
            }.replace("\"", "")
        } catch (e: Exception) {
            if(LibraryModule.enableLogs)e.printStackTrace()
            ""
        }
    }
}
