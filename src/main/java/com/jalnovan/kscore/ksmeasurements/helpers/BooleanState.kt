/*
 * A three-valued flag, with UNKNOWN beside TRUE and FALSE.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

enum class BooleanState {
    TRUE,
    FALSE,
    UNKNOWN
}
