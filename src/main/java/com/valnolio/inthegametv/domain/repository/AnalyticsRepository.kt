/*
 * Defines the analytics contract. One suspending call sends an event with its module, player,
 * session, device and free-form fields. A flow exposes the latest event snapshot.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import kotlinx.coroutines.flow.Flow

interface AnalyticsRepository {
    /**
     * The element type is nullable, so collectors must handle a null snapshot as well as real
     * events.
     */
    fun observeAnalyticsEvent(): Flow<AnalyticsEventSnapshot?>

    /**
     * Only the event type and the two times are required; vars and meta accept values of any type.
     */
    suspend fun sendAnalytics(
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
    )
}
