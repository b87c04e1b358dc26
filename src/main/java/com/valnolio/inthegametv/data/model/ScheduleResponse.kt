package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.data.model.LiveConfigResponse.Companion.toDomain
import com.valnolio.inthegametv.data.model.MetaResponse.Companion.toDomain
import com.valnolio.inthegametv.data.model.ScheduleItemResponse.Companion.toDomain
import com.valnolio.inthegametv.domain.model.Schedule

data class ScheduleResponse(
    val slug: String?,
    val liveConf: LiveConfigResponse?,
    val schedule: List<ScheduleItemResponse>?,
    val meta: MetaResponse?,
) {
    companion object {
        /**
         * initTime is not in the payload: the caller supplies it and it goes unchanged into
         * Schedule, while meta, liveConf and schedule may be null and are handed to extensions
         * that accept null.
         */
        fun ScheduleResponse.toDomain(initTime: Long): Schedule {
            return Schedule(
                slug,
                meta.toDomain(),
                liveConf.toDomain(),
                schedule.toDomain(),
                initTime,
            )
        }
    }
}
