/*
 * Displays a due clock, records its id as the last clock, then drops its timer entry, which is
 * keyed by the delay's string form.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualScheduleItem

internal suspend fun ITGClockController.runScheduledClock(
    executeClock: ActualScheduleItem,
    schedulingType: String,
    time: Long,
    delay: Long
) {
    lastClockId = executeClock.id
    displayClock(
        clock = executeClock,
        schedulingType = schedulingType,
        absoluteFireTime = time
    )
    timers[schedulingType]?.remove(delay.toString())
}
