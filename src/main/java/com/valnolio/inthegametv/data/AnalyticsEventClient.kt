package com.valnolio.inthegametv.data

/**
 * The device an analytics event was sent from.
 */
data class AnalyticsEventClient(
    val deviceType: String?,
    val model: String?,
    val os: String?
)
