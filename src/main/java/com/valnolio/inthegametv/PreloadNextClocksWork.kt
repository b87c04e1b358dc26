/*
 * Starts preload jobs for clocks that are still in the future and records them in the job
 * collection for the scheduling type.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.utils.Logger

internal suspend fun ITGClockController.preloadNextClocksWork(
    schedulingType: String,
    clocks: List<ActualScheduleItem>,
    currentTime: Long,
    preloadDuration: Long
): Boolean? {
    Logger.d(
        "ClockPreload",
        "preloadNextClocks " + clocks.size
    )
    // If no collection exists for this type, the argument is never evaluated, so no job starts and
    // null is returned. Otherwise clocks are grouped by start time, so three clocks at two start
    // times give two jobs.
    return preloadJobs[schedulingType]?.addAll(
        clocks
            .filter { it.actualStart > currentTime }
            .groupBy { it.actualStart }
            .map { (_, clockSchedules) ->
                startPreloadJob(
                    actualClocks = clockSchedules,
                    preloadDuration = preloadDuration,
                    currentTime = currentTime
                )
            }
    )
}
