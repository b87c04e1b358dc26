/*
 * Immutable holder of ad content, id, MIME type, optional campaign id and URL.
 */
package com.valnolio.inthegametv.domain.model

data class AnalyticsAdEvent(
    val content: String,
    val id: String,
    val mimeType: String,
    val campaignId: String?,
    val url: String?,
)
