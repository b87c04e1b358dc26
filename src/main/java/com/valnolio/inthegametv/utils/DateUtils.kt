/*
 * Formats the current instant as an ISO UTC timestamp and reads a server clock from an HTTP
 * response's Date header.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.di.LibraryModule
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import retrofit2.Response

object DateUtils {

    fun getIsoTimestamp(): String =
        DateTimeFormatter.ISO_INSTANT
            .withZone(ZoneOffset.UTC)   // force UTC “Z”
            .format(Instant.now())

    private const val DATE_HEADER = "Date"
    private val DEFAULT_DATE_FORMAT =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)

    /**
     * Returns the Date header as epoch millis; a missing header or one not matching the English
     * day and month pattern throws inside the try and yields null.
     */
    fun getDateHeader(response: Response<*>): Long? {
        return try {
            val headerValue = response.headers()[DATE_HEADER]
            ZonedDateTime.parse(headerValue, DEFAULT_DATE_FORMAT).toInstant().toEpochMilli()
        } catch (ex: Exception) {
            if (LibraryModule.enableLogs) {
                ex.printStackTrace()
            }
            null
        }

    }

}
