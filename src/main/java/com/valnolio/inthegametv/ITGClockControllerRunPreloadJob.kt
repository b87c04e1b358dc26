package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits for the given delay, then pre-loads the Flexis for the clocks needing creatives,
 * limited to the time left before the first clock starts or the preload duration, whichever is shorter
 * @param delayed time waited before starting the requests for the creatives
 * @param clock the first of the actual clocks
 * @param currentTime the current time
 * @param preloadDuration the number ms before a clock start time when it should be attempted to be pre-loaded
 * @param actualClocks the actual clocks needing preloads
 */
internal suspend fun ITGClockController.runPreloadJob(
    delayed: Long,
    clock: ActualScheduleItem,
    currentTime: Long,
    preloadDuration: Long,
    actualClocks: List<ActualScheduleItem>
) {
    // The wait starts from the call, not from currentTime, so the timeout below still measures
    // from the original currentTime.
    delay(delayed)

    val timeTillPlayout = clock.actualStart - currentTime
    // Preloading must end by the first clock's start: e.g. start 10000, now 2000, preload 3000
    // gives 3000 after a 5000 wait; start 10000, now 8000 gives 2000.
    val preloadTimeout = minOf(timeTillPlayout, preloadDuration)

    // On timeout preloadClocks is cancelled and null returned; a non-positive timeout returns null
    // without running it.
    withTimeoutOrNull(preloadTimeout) {
        preloadClocks(
            actualClocks,
            delayed,
            currentTime
        )
    }
}
