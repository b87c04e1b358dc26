package com.valnolio.inthegametv.domain.model.logs

/**
 * The reason of an automatic VAST mapping failure, sent under "android_mapping".
 */
data class AutoVastError(
    val error: String,
)
