/*
 * Pairs a schedule with the server's current time and converts both into the domain channel
 * payload.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.data.model.ScheduleResponse.Companion.toDomain
import com.valnolio.inthegametv.domain.model.LoadChannelPayload

data class LoadChannelPayloadResponse(
    val scheduleResponse: ScheduleResponse,
    val currentServerTime: Long,
) {
    companion object {
        /**
         * initTime is passed only to the schedule conversion, while currentServerTime is copied
         * unchanged.
         */
        fun LoadChannelPayloadResponse.toDomain(initTime: Long): LoadChannelPayload {
            return LoadChannelPayload(
                schedule = scheduleResponse.toDomain(initTime),
                currentServerTime = currentServerTime,
            )
        }
    }
}
