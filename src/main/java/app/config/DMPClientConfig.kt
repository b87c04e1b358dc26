/*
 * Bundles optional user, page, device and location details with an environment type into one
 * immutable value; every field is nullable, so any of them may be absent.
 */
package app.config

import android.location.Location
import com.telnotra.dmpclient.model.ENVTYPE

data class DMPClientConfig(
    val externalUserId: String?,
    val umk: String?,
    val data: String?,
    val category: String?,
    val contentTitle: String?,
    val tags: Set<String>?,
    val browser: String?,
    val device: String?,
    val country: String?,
    val city: String?,
    val location: Location?,
    val refUrl: String?,
    val page: String?,
    val userAgent: String?,
    val app:String?,
    val envType: ENVTYPE?
)
