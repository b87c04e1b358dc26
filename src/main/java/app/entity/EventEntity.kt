/*
 * Holds one analytics event as a kotlinx-serializable record. In its JSON, lon is named "long" and
 * refUrl "ref_url". When os is not given, it falls back to "Android", and the default Json then
 * leaves it out of the output.
 */
package app.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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
    @SerialName("long") val lon: String?,
    @SerialName("ref_url") val refUrl: String?,
    val page: String?,
    val userAgent: String?,
    val userId: String?,
    val app: String?,
    val envType: String?
) {
    companion object
}
