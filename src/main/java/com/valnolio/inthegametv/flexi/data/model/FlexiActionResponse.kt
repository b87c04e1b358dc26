package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.request.RequestManager

/**
 * API response DTOs for FlexiAction
 *
 * These data classes map directly to JSON API responses and are deserialized
 * using Gson. They are converted to domain models (FlexiAction) using the
 * toDomain() extension function.
 */
data class FlexiActionResponse(
    @SerializedName("id")
    val id: String?,
    val type: String?,
    val trigger: String?,

    val target: String?,
    val delay: String?,
    val duration: String?,


    val data: Any?, // Raw payload, parsed according to type
    val analytics: FlexiAnalyticsResponse?
) {
    /**
     * Typed form of an "iterate" action's data; duration and count stay strings and are passed on
     * as strings.
     */
    data class IterationDataResponse(
        val duration: String?,
        val iterationCount: String?,
        val completion: List<FlexiActionResponse> = emptyList()
    ){
        companion object {
            /**
             * Takes a nullable receiver, so a missing payload still yields iteration data with
             * duration "0", iterationCount "1" and an empty completion list. Null entries in
             * completion are dropped by mapNotNull.
             */
            internal fun IterationDataResponse?.toIterationDataDomain(): IterationManager.IterationData {
                return IterationManager.IterationData(
                    duration = this?.duration ?: "0",
                    iterationCount = this?.iterationCount ?: "1",
                    completion = (this?.completion?.mapNotNull { it.toDomain() }) ?: emptyList()
                )
            }
        }
    }

    /**
     * Typed form of a "transform" action's data, copied field for field into
     * FlexiAction.AnimationData.
     */
    data class AnimationDataResponse(
        val type : String?,
        val duration: String,
        val value: String?,
    ){
        companion object {
            internal fun AnimationDataResponse.toAnimationDomain(): FlexiAction.AnimationData {
                return FlexiAction.AnimationData(
                    type = type,
                    duration = duration,
                    value = value
                )
            }
        }
    }

    /**
     * Typed form of a "request" action's data; completion holds the follow-up actions in response
     * form.
     */
    data class DynamicRequestResponse(
        val url: String,
        val method: String? = "POST",
        val body: String? = null,
        val headers: Map<String, String>? = null,
        val mapping: Map<String, String>? = null,
        val completion: List<FlexiActionResponse>? = null,
        val allowFailure: Boolean? = false,
        val mediaQualityDefinitions: String? = null,
    ) {
        companion object {
            /**
             * Returns null for a null receiver. A null method becomes "GET" and a null
             * allowFailure becomes false, but a null completion stays null instead of becoming an
             * empty list.
             */
            internal fun DynamicRequestResponse?.toDynamicRequestDomain(): RequestManager.DynamicRequest? {
                return this?.let {
                    RequestManager.DynamicRequest(
                        url = it.url,
                        method = it.method?: "GET",
                        body = it.body,
                        headers = it.headers,
                        mapping = it.mapping,
                        completion = it.completion?.mapNotNull { action -> action.toDomain() },
                        allowFailure = it.allowFailure?: false,
                        mediaQualityDefinitions = it.mediaQualityDefinitions
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Returns null only when the receiver is null; a missing trigger becomes "onClick".
         */
        internal fun FlexiActionResponse?.toDomain(): FlexiAction?{
            return this?.let {
                // The type checks exclude each other, so at most one of the four data fields is
                // set. For example, type "text" with data "Hello" gives dataAsPrimitive "Hello",
                // and a null type also takes this string path.
                FlexiAction(
                    id = it.id,
                    type = it.type,
                    trigger = it.trigger?:"onClick",
                    dataAsPrimitive = if(it.type !in listOf("iterate", "request", "transform")) it.data?.toString() else null,
                    target = it.target,
                    delay = it.delay,
                    duration = it.duration,
                    dataIteration = if(it.type == "iterate") {
                        // The raw data is written back to JSON and read into the typed class. A
                        // null data writes as "null" and parses back to null, leaving
                        // dataIteration null. with(IterationDataResponse) brings the companion's
                        // extension into scope.
                        LibraryModule.gson.fromJson(
                            LibraryModule.gson.toJson(it.data),
                            IterationDataResponse::class.java
                        )?.let { iterationData -> with(IterationDataResponse) { iterationData.toIterationDataDomain() } }
                    } else null,
                    dataRequest = if(it.type == "request") {
                        // Same round trip into DynamicRequestResponse; its converter applies the
                        // method and allowFailure defaults.
                        LibraryModule.gson.fromJson(
                            LibraryModule.gson.toJson(it.data),
                            DynamicRequestResponse::class.java
                        )?.let { requestData -> with(DynamicRequestResponse) { requestData.toDynamicRequestDomain() } }
                    } else null,
                    dataAnimation = if(it.type == "transform") {
                        // Same round trip into AnimationDataResponse for "transform" actions.
                        LibraryModule.gson.fromJson(
                            LibraryModule.gson.toJson(it.data),
                            AnimationDataResponse::class.java
                        )?.let { transformData -> with(AnimationDataResponse) { transformData.toAnimationDomain() } }
                    } else null,
                    analytics = it.analytics?.let { analyticsResponse ->
                        with(FlexiAnalyticsResponse) { analyticsResponse.toDomain() }
                    } as FlexiAnalytics?
                )
            }
        }
    }
}
