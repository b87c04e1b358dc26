package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import kotlinx.coroutines.launch

/**
 * Starts the job for preloading any clocks which will need creatives pre fetching.
 * @param actualClocks the actual clocks needing preloads
 * @param currentTime the current time
 * @param preloadDuration the number ms before a clock start time when it should be attempted to be pre-loaded
 * @returns A preload job which encapsulates the preloading - see [preloadClocks]
 */
fun ITGClockController.startPreloadJob(
    actualClocks: List<ActualScheduleItem>,
    currentTime: Long,
    preloadDuration: Long,
): ITGClockController.PreloadJob {
    // first() throws on an empty list, so callers must pass at least one clock; that first clock
    // sets the preload timing.
    val clock = actualClocks.first()
    // Wait until the preload window opens; e.g. start 10000, now 2000, preload 3000 gives 5000.
    // Zero once inside the window.
    val delayed = (clock.actualStart - currentTime - preloadDuration).coerceAtLeast(0)

    return ITGClockController.PreloadJob(
        lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
            runPreloadJob(
                delayed,
                clock,
                currentTime,
                preloadDuration,
                actualClocks
            )
        }
    )
}
