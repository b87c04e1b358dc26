/*
 * Defines the base for live-event connections. A subclass supplies connect, close, bind and
 * isClosed, and registerEvents binds two event types to handlers that turn incoming JSON into
 * calls on the LiveListener. An injection event's nested flexi object is parsed with Gson and
 * FlexiUtils into a Flexi, which is passed on with InteractionOptions and a starting time. A
 * refresh event only asks the listener to refresh. Listener calls are suspend functions, so they
 * are launched in liveManagerScope, which a subclass must set before registerEvents runs.
 */
package com.valnolio.inthegametv.network.live

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.FlexiUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal abstract class LiveManager {

    interface LiveListener {
        suspend fun injectFlexi(flexi: Flexi, options: InteractionOptions, timestamp: Long)
        suspend fun refreshData()
    }

    companion object {
        const val FLEXI_KEY = "flexi"
        const val STARTING_TIME_KEY = "startingTime"
        const val INJECT_FLEXI_KEY = "injectFlexi"
        const val INTERACTION_ID_KEY = "injectionId"
        const val INITIATE_REFRESH_KEY = "initiateRefresh"
    }

    var context: Context? = null
    /**
     * Receives the parsed events; if it is null when an event arrives, the launched coroutine does
     * nothing.
     */
    var listener: LiveListener? = null
    abstract val itgContextInternal: suspend () -> ITGLogger.ITGContextInternal

    /**
     * Both bound handlers launch into this scope, so it must be assigned before an event is
     * handled or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var liveManagerScope: CoroutineScope

    abstract fun connect(accountId: String, channelSlug: String, environment: ITGEnvironment)

    abstract fun close()

    abstract fun bind(injectionType: String, onDataReceived: (JSONObject) -> Unit)

    abstract fun isClosed(): Boolean

    protected fun registerEvents() {
        Logger.d(this::class.java.simpleName, "registerEvents")

        // Nothing is bound while the subclass reports no connection, so registerEvents must run
        // after connect has set up the connection.
        if(isClosed()) {
            Logger.e(this::class.java.simpleName, "Ohh, somehow it's closed")
            return
        }

        bind(INJECT_FLEXI_KEY) { json ->
            Logger.d("ITG", "Injecting flexi")
            // A missing or non-object flexi field gives null here and the event is dropped; the
            // same nested object is read again below for its id, name and type.
            json.optJSONObject(FLEXI_KEY)?.toString()?.let { flexiString ->
                LibraryModule.gson.fromJson(flexiString, FlexiResponse::class.java)
                    ?.let { flexiResponse ->
                        val compatibilitySpec = CompatibilitySpec.fromJson(flexiString)
                        val flexiTVModel =
                            FlexiUtils.parseFlexi(flexiResponse.code, null, itgContextInternal)
                        // If parseFlexi returns null, no Flexi is built and the listener is not
                        // called. getString throws when id, name or type is absent, so the
                        // empty-string fallbacks apply only when the flexi object itself is
                        // missing.
                        flexiTVModel?.let { flexi ->
                            val flexiModel =
                                Flexi(
                                    flexiModel = flexi,
                                    compatibilitySpec = compatibilitySpec,
                                    id = json.optJSONObject(FLEXI_KEY)?.getString("id")
                                        ?: "",
                                    name = json.optJSONObject(FLEXI_KEY)
                                        ?.getString("name") ?: "",
                                    type = json.optJSONObject(FLEXI_KEY)?.getString("type")
                                        ?: "",
                                )
                            val interactionOptions =
                                InteractionOptions(
                                    InteractionMetadata.buildInjectionMetadata(json.optString(INTERACTION_ID_KEY))
                                )
                            // optLong returns 0 when startingTime is absent or not numeric, so the
                            // listener then receives 0.
                            val startingTime = json.optLong(STARTING_TIME_KEY)
                            liveManagerScope.launch {
                                listener?.injectFlexi(flexiModel, interactionOptions, startingTime)
                            }
                        }
                    }
            }
        }
        // The payload is ignored; any event of this type only triggers refreshData.
        bind(INITIATE_REFRESH_KEY) {
            liveManagerScope.launch {
                listener?.refreshData()
            }
        }
    }
}
