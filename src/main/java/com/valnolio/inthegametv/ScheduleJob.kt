/*
 * Waits out the delay, then runs the first schedule item with activities on a new coroutine; if no
 * item has any, nothing runs.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun ITGClockController.scheduleJob(
    delay: Long,
    clockTimeSchedule: List<ActualScheduleItem>,
    schedulingType: String,
    time: Long
) {
    delay(delay)

    clockTimeSchedule.firstOrNull { !it.activities.isNullOrEmpty() }?.also { executeClock ->
        Logger.d(
            this.javaClass.simpleName,
            "scheduleContent schedulingType=$schedulingType executeClock=$executeClock"
        )
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // Passing the same delay lets runScheduledClock remove the timer stored under that
            // delay's string.
            runScheduledClock(executeClock, schedulingType, time, delay)
        }
    }
}
