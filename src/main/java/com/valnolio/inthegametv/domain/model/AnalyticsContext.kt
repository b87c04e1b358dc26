/*
 * Immutable holder of a code, optional HTTP code, message, URL and active creative id.
 */
package com.valnolio.inthegametv.domain.model

data class AnalyticsContext(
    val code: Int,
    val httpCode: Int?,
    val message: String,
    val url: String?,
    val activeCreativeId: String? = null,
)
