/*
 * A log entry carrying a clock count that stays local with priority 1.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

/**
 * The number of clocks in a loaded schedule.
 */
data class CountClockLog(
    val data: CountClockLogData,
) : ILog {
    @Transient
    override val displayContent: ILogContent = data
    @Transient
    override val sendToRemote: Boolean = false
    @Transient
    override val priority: Int = 1

    data class CountClockLogData(
        val count: Int,
    ) : ILogContent {
        /**
         * Replaces the default JSON text: a count of 3 shows as "Clocks count: 3".
         */
        override fun toDisplayText(gson: Gson): String {
            return "Clocks count: $count"
        }
    }
}
