/*
 * Records a pause through three use case calls made in sequence: the overlay's requested video
 * duration, the pause position, then the last state flag. videoPausedSetup launches this in a
 * coroutine, so the setup does not wait for it.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoDuration
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime

/**
 * do any long operation reporting on video paused state
 */
internal suspend fun ITGClockController.videoPausedUpdates(time: Long) {
    UseCaseModule.updateLastVideoDuration(
        UpdateLastVideoDuration.Param(
            overlayRequestedVideoDuration()
        )
    )
    // time is the same pause position that videoPausedSetup stored in lastKnowVideoTime.
    UseCaseModule.updateLastVideoTime(UpdateLastVideoTime.UpdateLastVideoTimeParam(time))
    // The last video state is stored as false each time a pause is reported.
    UseCaseModule.updateLastVideoState(UpdateLastVideoState.UpdateLastVideoStateParam(false))
}
