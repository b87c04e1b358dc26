package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Cancels any player flexi preparations in flight
 * Sets the paused times and states for UI etc
 * removes all player timers
 * invalidates the last clock id
 * reports the paused state in the background
 */
internal suspend fun ITGClockController.videoPausedSetup(time: Long) {
    // In-flight player preparation is cancelled before paused is set and timers are cleared.
    cancelPlayerFlexiPrep("player")
    isVideoPaused = true
    lastKnowVideoTime = time
    // Wall-clock moment of the pause, paired with lastKnowVideoTime.
    lastKnowVideoTimeUpdate = Date().time
    Logger.d(this.javaClass.simpleName, "videoPaused time=$time")

    removeAllTimers("player")

    invalidateLastClockId(time)

    // Not awaited: setup returns before the reports finish.
    lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        videoPausedUpdates(time)
    }
}
