package com.jalnovan.kscore.ksmeasurements.helpers

/**
 * Marker report values: none (not set yet, dropped from a report), error and force_error (the
 * field's error_value is sent) and default_ (its default_value is sent).
 */
enum class CustomReportValue {
    none,
    force_error,
    error,
    default_
}
