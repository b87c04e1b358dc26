package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiGeneral

/**
 * Flexi general response object
 */
data class FlexiGeneralResponse(
    /** The flexi ID */
    @SerializedName("id")
    val id: String?,
    /** Analytics Object */
    val analytics: FlexiAnalyticsResponse?,
    /** Whether the flexi can be closed; anything other than "true" maps to false */
    @SerializedName("closable")
    val closeable: String?,
    /** Preload time */
    val preload: String?,
    /** Timeout */
    val timeout: String?,
    /** Flexi duration */
    val duration: String?,
    /** Conditions of the flexi */
    val conditions: List<ConditionResponse>?,
) {
    companion object {
        /**
         * Throws IllegalStateException when id is null or "", so one bad payload fails the whole
         * mapping. closeable is true only for the exact lowercase "true", so "True" or "1" give
         * false. A non-numeric preload or timeout becomes null rather than failing.
         */
        fun toDomain(response: FlexiGeneralResponse): FlexiGeneral =
            FlexiGeneral(
                id = response.id.takeUnless { it.isNullOrEmpty() }
                    ?: throw IllegalStateException("general.id is null or empty"),
                analytics = response.analytics?.let { with(FlexiAnalyticsResponse) { it.toDomain() } },
                closeable = response.closeable?.toBooleanStrictOrNull() ?: false,
                preload = response.preload?.toLongOrNull(),
                timeout = response.timeout?.toLongOrNull(),
                duration = response.duration,
                conditions =
                    response.conditions?.mapNotNull { condition ->
                        if (condition.type.isNullOrEmpty() || condition.arg1.isNullOrEmpty()) {
                            // A condition missing type or arg1 is silently skipped. A null list
                            // stays null and an empty list stays empty.
                            return@mapNotNull null
                        }
                        // type and arg1 are known non-empty here, while arg2 may still be null.
                        FlexiGeneral.Condition(
                            type = condition.type,
                            arg1 = condition.arg1,
                            arg2 = condition.arg2,
                        )
                    },
            )
    }

    /** A condition of the flexi */
    data class ConditionResponse(
        /** Type of the condition */
        val type: String?,
        /** First argument of the condition */
        val arg1: String?,
        /** Second argument of the condition */
        val arg2: String?,
    )
}
