/*
 * Immutable record of one event: only type is required, timestamp defaults to the moment of
 * construction, and every other field defaults to null.
 */
package com.telnotra.dmpclient.model

import android.location.Location

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * timestamp is read from Clock.System.now() when the object is built, so copy() keeps the original
 * time unless a new one is passed.
 */
data class Event(
    val type: String,
    val data: String? = null,
    val timestamp: Instant = Clock.System.now(),

    val category: String? = null,
    val contentTitle: String? = null,
    val tags: Set<String>? = null,
    val browser: String? = null,
    val device: String? = null,
    val country: String? = null,
    val city: String? = null,
    val location: Location? = null,
    val refUrl: String? = null,
    val page: String? = null,
    val userAgent: String? = null,
    val userId: String? = null,
    val app: String? = null,
    val envType: ENVTYPE? = null,
)
