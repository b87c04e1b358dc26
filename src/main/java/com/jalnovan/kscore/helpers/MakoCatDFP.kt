/*
 * Data holder whose strings default to empty and whose preload defaults to BooleanState.UNKNOWN.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.helpers.BooleanState

data class MakoCatDFP(
    val custParams: String = "",
    val iu: String = "",
    val channelVcmId: String = "",
    val preload: BooleanState = BooleanState.UNKNOWN
)
