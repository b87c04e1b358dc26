package com.valnolio.inthegametv.domain.model

/**
 * The SDK module an analytics event comes from; sent lowercased as the event's parent.
 */
enum class AnalyticsModule {
    FLEXI
}
