/*
 * Sets only the time half of the last video state and keeps the playing flag. With
 * ChannelRepositoryImpl, (0, true) and time 4500 become (4500, true).
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class UpdateLastVideoTime(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<UpdateLastVideoTime.UpdateLastVideoTimeParam, Unit>() {

    override fun execute(parameters: UpdateLastVideoTimeParam) {
        channelRepository.setCurrentVideoTimestamp(parameters.time)
    }

    data class UpdateLastVideoTimeParam(val time: Long)
}
