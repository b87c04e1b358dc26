/*
 * Stores the video duration from Param in the channel repository on the caller's thread.
 * getCurrentVideoDuration then returns it until the next call overwrites it.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class UpdateLastVideoDuration(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<UpdateLastVideoDuration.Param, Unit>() {

    override fun execute(parameters: Param) {
        channelRepository.setCurrentVideoDuration(parameters.duration)
    }

    data class Param(val duration: Long)
}
