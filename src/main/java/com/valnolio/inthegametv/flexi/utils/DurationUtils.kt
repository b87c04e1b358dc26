/*
 * Converts a duration string to seconds. It tries HH:mm:ss, then HH:mm:ss.SSS, then a plain
 * number, and finally returns the given default.
 */
package com.valnolio.inthegametv.flexi.utils

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

internal object DurationUtils {
    fun parseDuration(value: String?, defaultDuration: Double? = null): Double? {
        try {
            // "01:02:03" gives 3723.0. A null value or an hour above 23 throws here and is caught.
            val localTime = LocalTime.parse(value, DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US))
            return localTime.toSecondOfDay().toDouble()
        } catch (e: Exception) {
            // ignore
        }

        try {
            val parse = LocalTime.parse(value, DateTimeFormatter.ofPattern("HH:mm:ss.SSS", Locale.US))
            val nano = parse.toNanoOfDay()
            // "00:00:01.500" gives 1.5.
            return nano / 1_000_000_000.0
        } catch (e: Exception) {
            // ignore
        }

        return value?.toDoubleOrNull() ?: defaultDuration
    }
}
