package com.valnolio.inthegametv.domain.model

/**
 * Domain model representing an activity item.
 */
data class ActivityItem(
    val id: String,
    val answer: String,
    val channelSlug: String,
    val ts: String = "",
    val correctAnswer: String? = null
)
