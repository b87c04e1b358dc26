package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast

internal suspend fun ITGClockController.scheduleContentWork(
    scope: CoroutineScope,
    currentTime: Long,
    schedulingType: String,
    startScheduleTime: Long
) {
    val getClocksToSchedule = UseCaseModule.getClocksToSchedule
    val params = GetClocksToSchedule.Param(currentTime, null, schedulingType, prerenderTime)
    // get the clocks to schedule
    val clocksAndId = getClocksToSchedule.invoke(params)
    Logger.d(
        scope.javaClass.simpleName,
        "scheduleContent schedulingType=$schedulingType clocks=${clocksAndId.clocks.size}"
    )
    // if the player is in a Paused State, don't display clocks
    if(isVideoPaused && schedulingType == "player") {
        // Returning here leaves existing timers and preload jobs untouched.
        return
    }
    // remember the last clock id for the player
    if(schedulingType == "player") {
        lastClockId = clocksAndId.lastClockId
    }
    // since new clocks are loaded, remove the timers
    this.removeAllTimers(schedulingType)
    // delete all preload Jobs
    this.cancelPreloadClocks(schedulingType)

    val allClocks = clocksAndId.clocks.values.flatten().toList()
    // Preloading spans every time group at once, not only the next one.
    this.preloadNextClocks(schedulingType, allClocks, currentTime, 10000L)

    // time already spent since scheduling started is taken off the delay
    val currentDelay = System.currentTimeMillis() - startScheduleTime

    clocksAndId.clocks.forEach { (actualClockTime, clockTimeSchedule) ->
        val delay = (actualClockTime - currentTime - currentDelay).coerceAtLeast(0)
        val time = System.currentTimeMillis() + delay + this@scheduleContentWork.prerenderTime
        this@scheduleContentWork.lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            this@scheduleContentWork.logScheduledClocks(clockTimeSchedule, actualClockTime)
        }
        this@scheduleContentWork.lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            this@scheduleContentWork.scheduleJob(delay, clockTimeSchedule, schedulingType, time)
        }.also {
            // Keyed by delay so runScheduledClock can find and remove this entry.
            timers[schedulingType]?.put(delay.toString(), it)
        }
    }
}
