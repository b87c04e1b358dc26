package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot

/**
 * The event string is matched exactly and case-sensitively against the AnalyticsEventType
 * constants.
 */
data class AnalyticsEvent(
    val id: String,
    val event: String,
    val moduleId: String?,
    val moduleName: String?,
    val parent: String?,
    val parentId: String?,
    val target: String?,
    val flexiType: String?,
    val slug: String,
    val relativeTime: String,
    val playerTime: String,
    val sessionId: String,
    val campaignId: String?,
    val client: AnalyticsEventClient,
    val vars: Map<String, Any>?,
    val sdkVersion: String,
    val context: AnalyticsContext?,
    val ts: String,
    val description: String?,
    val meta: Map<String, Any?>?,
) {

    /**
     * Returns true only for open, impression, complete, engage, error and noshow; close, log or
     * any other string gives false.
     */
    fun sendAsAnalytics(): Boolean {
        return event in setOf(
            AnalyticsEventType.open,
            AnalyticsEventType.impression,
            AnalyticsEventType.complete,
            AnalyticsEventType.engage,
            AnalyticsEventType.error,
            AnalyticsEventType.noshow
        )
    }

    companion object {
        /**
         * Copies every field except campaignId, which is dropped; campaigns always starts as an
         * empty list.
         */
        fun AnalyticsEvent.toDomain(): AnalyticsEventSnapshot {
            return AnalyticsEventSnapshot(
                id = id,
                eventType = event,
                moduleId = moduleId,
                moduleName = moduleName,
                parent = parent,
                parentId = parentId,
                target = target,
                flexiType = flexiType,
                slug = slug,
                relativeTime = relativeTime,
                playerTime = playerTime,
                sessionId = sessionId,
                campaigns = emptyList(),
                client = this.client,
                vars = this.vars,
                sdkVersion = sdkVersion,
                context = context,
                ts = ts,
                description = this.description,
                meta = this.meta
            )
        }
    }
}
