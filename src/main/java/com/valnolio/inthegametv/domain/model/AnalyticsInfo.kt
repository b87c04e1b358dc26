/*
 * Holds analytics details for one interaction as an immutable value, and every field may be null.
 */
package com.valnolio.inthegametv.domain.model

/**
 * Only the first four arguments must be passed, even if null; the rest default to null.
 */
data class AnalyticsInfo(
    val module: AnalyticsModule?,
    val moduleId: String?,
    val moduleName: String?,
    val interactionMetadata: InteractionMetadata?,
    val target: String? = null,
    val flexiSubType: String? = null,
    val relativeTime: Long? = null,
    val playerTime: Long? = null,
    val meta: Map<String, Any?>? = null,
    val description: String? = null
)
