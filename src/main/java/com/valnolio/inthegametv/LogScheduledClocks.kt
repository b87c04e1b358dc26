/*
 * Sends one log event per schedule item, each carrying the shared clock time and a context built
 * from that item; an empty list sends nothing.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.error.ITGLogger

internal suspend fun ITGClockController.logScheduledClocks(clockTimeSchedule: List<ActualScheduleItem>, timeInMilliseconds: Long) {
    for (schedule in clockTimeSchedule) {
        ITGLogger.sendLogEvent(
            description = "Clocks scheduled",
            meta = mapOf("clockTime" to timeInMilliseconds),
            contextInternalResolver = buildContext(schedule)
        )
    }
}
