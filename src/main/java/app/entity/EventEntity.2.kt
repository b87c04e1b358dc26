package app.entity

import kotlinx.serialization.Serializable

/**
 * Flat serializable form of an event; os always stays "Android" because the mapper never sets it.
 */
@Serializable
data class EventEntity(
    val type: String,
    val timestamp: Long,
    val data: String?,
    val category: String?,
    val contentTitle: String?,
    val tags: Set<String>?,
    val browser: String?,
    val os: String = "Android",
    val device: String?,
    val country: String?,
    val city: String?,
    val lat: String?,
    val long: String?,
    val refUrl: String?,
    val page: String?,
    val userAgent: String?,
    val userId: String?,
    val app: String?,
    val envType: String?,
) {
    companion object
}
