/*
 * Pairs a Schedule with a server timestamp and holds no logic.
 */
package com.valnolio.inthegametv.domain.model

data class LoadChannelPayload(
    val schedule: Schedule,
    val currentServerTime: Long
)
