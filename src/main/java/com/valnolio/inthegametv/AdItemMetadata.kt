/*
 * Holds an ad's id, start time and duration in seconds, with millisecond views.
 */
package com.valnolio.inthegametv

data class AdItemMetadata(
    val id: String,
    val time: Long,
    val duration: Long
) {
    // Convert seconds to milliseconds
    internal val timeMillis: Long
        get() = time * 1000

    internal val durationMillis: Long
        get() = duration * 1000
}
