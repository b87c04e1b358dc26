package com.valnolio.inthegametv.domain.model

/**
 * Device details sent with every analytics event.
 */
data class AnalyticsMetadata(
    val country: String,
    val os: String,
    val model: String,
    val deviceType: String
)
