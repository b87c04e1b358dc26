/*
 * Immutable value record whose five fields all default to zero or to empty strings.
 */
package com.jalnovan.kscore.ksmeasurements.model.item

data class ErrorItem(
    val responseCode: Int = 0,
    val responseTime: Long = 0L,
    val endpointUrl: String = "",
    val errorMessage: String = "",
    val payloadDataJson: String = ""
)
