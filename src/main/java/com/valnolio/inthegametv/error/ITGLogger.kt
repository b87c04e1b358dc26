/*
 * Reports module-level log, no-show and error events to the analytics use case, and fires VAST
 * error tracking URLs, all on one shared IO coroutine scope, so the public methods return at once.
 * Each send method first awaits a caller-supplied suspend resolver for the current
 * ITGContextInternal. It then fills AnalyticsInfo from that context's module fields and its two
 * position estimators. The same context can be turned into a wrapper, which replaces the suspend
 * estimators with plain Long values, and then serialized with Gson into a technical header on
 * OkHttp or Glide requests. Exceptions are caught and only printed when LibraryModule.enableLogs
 * is set.
 */
package com.valnolio.inthegametv.error

import com.bumptech.glide.load.model.LazyHeaders
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal.Companion.toErrorContextInternalWrapper
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.utils.AnalyticsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.Request

object ITGLogger {
    /**
     * Shared by every launch below. It is never cancelled in this object, so launched jobs outlive
     * any caller's lifecycle and run on IO threads suited to network calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Puts the error code into each link in place of either placeholder form, matching case
     * exactly. For example, code 303 with "...?e=[ERRORCODE]" becomes "...?e=303". It then issues
     * one GET per link concurrently. A null list yields no requests.
     */
    private fun callVASTTracking(
        code: Int,
        vastErrorLinks: List<String>?,
        contextInternal: ITGContextInternal
    ) {
        scope.launch {
            try {
                // Gives the async children a parent scope, so a failing request cancels its
                // siblings and rethrows here into the catch instead of failing the outer launched
                // job.
                coroutineScope {
                val calls = vastErrorLinks.orEmpty().map {
                    async {
                        // A new executor is created for every link. The trailing lambda just hands
                        // back the context that was already resolved.
                        NetworkCallExecutorImpl().executeGet(
                            it.replace(
                                "[ERRORCODE]", code.toString(), false
                            ).replace(
                                "{error_code}", code.toString(), false
                            ),
                            {
                            contextInternal
                        })
                    }
                }
                // Suspends until every GET has finished or one has thrown.
                calls.awaitAll()
                }
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sends a "log" event with the given description and meta, and no AnalyticsContext. The
     * context and both positions are read inside the coroutine, so they reflect send time rather
     * than call time.
     */
    fun sendLogEvent(
        description: String,
        meta: Map<String, Any?>?,
        contextInternalResolver: suspend () -> ITGContextInternal
    ) {
        scope.launch {
            try {
                // Resolving happens on an IO thread. If the resolver throws, the event is dropped
                // and the exception falls to the catch below.
                val contextInternal = contextInternalResolver()
                UseCaseModule.sendAnalyticsEvent(
                    SendAnalyticsEvent.Param(
                        analyticsInfo = AnalyticsInfo(
                            module = AnalyticsModule.FLEXI,
                            moduleId = contextInternal.moduleId,
                            moduleName = contextInternal.moduleName,
                            interactionMetadata = contextInternal.interactionMetadata,
                            null,
                            flexiSubType = contextInternal.type,
                            relativeTime = contextInternal.estimateRelativePosition(),
                            playerTime = contextInternal.estimatePlayerPosition(),
                            meta = meta,
                            description = description,
                        ),
                        type = "log",
                        analyticsMetadata = AnalyticsUtils.metadata(LibraryModule.applicationContext),
                        channelSlug = LibraryModule.channelSlug,
                        context = null
                    )
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Same flow as sendErrorEvent, but the event type is "noshow". A null vastErrorLinks skips
     * tracking. An empty list still calls callVASTTracking, which does nothing.
     */
    fun sendNoShowEvent(
        analyticsContext: AnalyticsContext,
        contextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
    ) {
        scope.launch {
            try {
                val currentInternalState = contextInternalResolver()
                // callVASTTracking launches its own job, so the analytics event below does not
                // wait for the tracking requests, and a tracking failure cannot stop it.
                vastErrorLinks?.also { errorLinks ->
                    callVASTTracking(
                        code = analyticsContext.code,
                        vastErrorLinks = errorLinks,
                        contextInternal = currentInternalState
                    )
                }
                UseCaseModule.sendAnalyticsEvent(
                    SendAnalyticsEvent.Param(
                        analyticsInfo = AnalyticsInfo(
                            module = AnalyticsModule.FLEXI,
                            moduleId = currentInternalState.moduleId,
                            moduleName = currentInternalState.moduleName,
                            interactionMetadata = currentInternalState.interactionMetadata,
                            null,
                            flexiSubType = currentInternalState.type,
                            relativeTime = currentInternalState.estimateRelativePosition(),
                            playerTime = currentInternalState.estimatePlayerPosition(),
                        ),
                        type = "noshow",
                        analyticsMetadata = AnalyticsUtils.metadata(LibraryModule.applicationContext),
                        channelSlug = LibraryModule.channelSlug,
                        context = analyticsContext
                    )
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sends an "error" event carrying analyticsContext and passes analyticsContext.code to the
     * VAST links. Apart from the type string, it is identical to sendNoShowEvent.
     */
    fun sendErrorEvent(
        analyticsContext: AnalyticsContext,
        contextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
    ) {
        scope.launch {
            try {
                val currentInternalState = contextInternalResolver()
                vastErrorLinks?.also { errorLinks ->
                    callVASTTracking(
                        code = analyticsContext.code,
                        vastErrorLinks = errorLinks,
                        contextInternal = currentInternalState
                    )
                }
                UseCaseModule.sendAnalyticsEvent(
                    SendAnalyticsEvent.Param(
                        analyticsInfo = AnalyticsInfo(
                            module = AnalyticsModule.FLEXI,
                            moduleId = currentInternalState.moduleId,
                            moduleName = currentInternalState.moduleName,
                            interactionMetadata = currentInternalState.interactionMetadata,
                            null,
                            flexiSubType = currentInternalState.type,
                            relativeTime = currentInternalState.estimateRelativePosition(),
                            playerTime = currentInternalState.estimatePlayerPosition(),
                        ),
                        type = "error",
                        analyticsMetadata = AnalyticsUtils.metadata(LibraryModule.applicationContext),
                        channelSlug = LibraryModule.channelSlug,
                        context = analyticsContext
                    )
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used as is as the header name by all three addITGContext overloads.
     */
    const val ITG_TECHNICAL_HEADER_NAME = "itg_log_context_"

    /**
     * Suspends to resolve the context and evaluate both estimators. It then adds the JSON of the
     * resulting wrapper as a header. OkHttp's addHeader appends, so repeated calls add repeated
     * headers.
     */
    suspend fun Request.Builder.addITGContext(
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): Request.Builder {
        return addHeader(
            ITG_TECHNICAL_HEADER_NAME,
            LibraryModule.gson.toJson(itgContextInternalResolver().toErrorContextInternalWrapper())
        )
    }

    /**
     * Glide counterpart of the OkHttp overload above. It builds the header value the same way.
     */
    suspend fun LazyHeaders.Builder.addITGContext(
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): LazyHeaders.Builder {
        return addHeader(
            ITG_TECHNICAL_HEADER_NAME,
            LibraryModule.gson.toJson(itgContextInternalResolver().toErrorContextInternalWrapper())
        )
    }

    /**
     * Non-suspending variant for a context already serialized to a string. The string is added
     * unchanged.
     */
    fun Request.Builder.addITGContext(errorContextAsString: String): Request.Builder {
        return addHeader(ITG_TECHNICAL_HEADER_NAME, errorContextAsString)
    }

    /**
     * Keeps positions as suspend getters, so each read reflects the player at that moment rather
     * than at construction.
     */
    data class ITGContextInternal(
        val moduleId: String? = null,
        val moduleName: String? = null,
        val interactionMetadata: InteractionMetadata? = null,
        val type: String? = null,
        val estimatePlayerPosition: suspend () -> Long,
        val estimateRelativePosition: suspend () -> Long
    ) {

        companion object {
            /**
             * Fallback context with no module data, whose estimators both return 0.
             */
            val DEFAULT = ITGContextInternal(
                moduleId = null,
                moduleName = null,
                interactionMetadata = null,
                type = null,
                { 0 },
                { 0 }
            )

            /**
             * Freezes the context by calling each estimator exactly once, player position first,
             * then relative position.
             */
            suspend fun ITGContextInternal.toErrorContextInternalWrapper(): ITGContextInternalWrapper {
                return ITGContextInternalWrapper(
                    moduleId,
                    moduleName,
                    interactionMetadata,
                    type,
                    estimatePlayerPosition(),
                    estimateRelativePosition()
                )
            }
        }

    }

    /**
     * Plain snapshot of ITGContextInternal whose fields are all values, which is the form
     * serialized into the header.
     */
    data class ITGContextInternalWrapper(
        val moduleId: String?,
        val moduleName: String?,
        val interactionMetadata: InteractionMetadata?,
        val type: String?,
        val playerPositon: Long,
        val relativePosition: Long
    ) {
        companion object {
            val DEFAULT = ITGContextInternalWrapper(
                moduleId = null,
                moduleName = null,
                interactionMetadata = null,
                type = null,
                0,
                0
            )

            /**
             * Inverse of toErrorContextInternalWrapper. Each estimator just returns the stored
             * number, so a round trip fixes positions at snapshot time.
             */
            fun ITGContextInternalWrapper.toErrorContextInternal(): ITGContextInternal {
                return ITGContextInternal(
                    moduleId,
                    moduleName,
                    interactionMetadata,
                    type,
                    { playerPositon },
                    { relativePosition }
                )
            }
        }

    }

}
