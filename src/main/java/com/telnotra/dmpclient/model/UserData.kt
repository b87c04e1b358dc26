/*
 * Serializable user record; every field defaults to null, so keys absent from the input decode as
 * null.
 */
package com.telnotra.dmpclient.model

import kotlinx.serialization.Serializable

@Serializable
data class UserData(
    val userId: String? = null,
    val audiences: Map<String, Long>? = null,
    val deviceId: String? = null,
    val externalId: String? = null,
    val fillerPercentage: Int? = null
) {
    /**
     * Empty, but lets extension functions be declared on UserData.Companion.
     */
    companion object
}
