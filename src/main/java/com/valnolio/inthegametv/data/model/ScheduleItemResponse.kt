package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.data.model.CreativeResponse.Companion.toDomain
import com.valnolio.inthegametv.domain.model.ScheduleItem
import kotlin.math.roundToLong

data class ScheduleItemResponse(
    val id: String,
    val startAnchor: String,
    val start: Double?,
    val interval: Long?,
    val intervalEnd: Long?,
    val url: String?,
    val creatives: List<CreativeResponse>?,
) {
    companion object {
        // Times arrive in seconds and are converted to milliseconds.
        fun List<ScheduleItemResponse>?.toDomain(): List<ScheduleItem>? {
            // A null list maps to null, not to an empty list.
            if (this == null) return null

            return map {
                // start is fractional and is rounded after scaling, e.g. 1.0004 s gives 1000.4 and
                // then 1000 ms; interval and intervalEnd are whole seconds and are only
                // multiplied, e.g. 30 becomes 30000.
                ScheduleItem(
                    it.id,
                    it.startAnchor,
                    it.start?.let { s -> (s * 1000).roundToLong() },
                    it.interval?.let { s -> s * 1000 },
                    it.intervalEnd?.let { s -> s * 1000 },
                    url = it.url ?: "",
                    creatives = it.creatives?.map { c -> c.toDomain() },
                )
            }
        }
    }
}
