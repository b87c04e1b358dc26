/*
 * Parses a response's Date header with a fixed US-locale pattern into epoch milliseconds. A
 * missing or unparsable header prints the stack trace and gives null instead of throwing.
 */
package com.valnolio.storket.util

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.Response

object OkHttpUtil {

    private const val DATE_HEADER = "Date"
    private val DEFAULT_DATE_FORMAT: DateTimeFormatter =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)

    val Response.dateHeader: Long?
        get() {
            return try {
                ZonedDateTime.parse(header(DATE_HEADER), DEFAULT_DATE_FORMAT).toInstant().toEpochMilli()
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }
}
