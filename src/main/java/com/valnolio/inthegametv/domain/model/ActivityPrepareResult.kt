/*
 * Reports whether an activity may proceed, with a code and message explaining a denial. The
 * companion factories build the two shapes, leaving code and message null when granted.
 */
package com.valnolio.inthegametv.domain.model

/**
 * Result of activity preparation containing authorization status
 */
data class ActivityPrepareResult(
    val isAllowed: Boolean,
    val code: Int? = null,
    val message: String? = null
) {
    companion object {
        fun createDenied(code: Int, message: String): ActivityPrepareResult {
            return ActivityPrepareResult(isAllowed = false, code = code, message = message)
        }

        fun createGranted(): ActivityPrepareResult {
            return ActivityPrepareResult(isAllowed = true)
        }
    }
}
