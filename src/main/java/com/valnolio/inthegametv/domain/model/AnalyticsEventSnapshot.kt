package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.AnalyticsEventClient

/**
 * Immutable representation of an analytics event.
 */
data class AnalyticsEventSnapshot(
    val id: String,
    val eventType: String,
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
    val campaigns: List<String>?,
    val client: AnalyticsEventClient,
    val vars: Map<String, Any>?,
    val sdkVersion: String,
    val context: AnalyticsContext?,
    val ts: String,
    val description: String?,
    val meta: Map<String, Any?>?
)
