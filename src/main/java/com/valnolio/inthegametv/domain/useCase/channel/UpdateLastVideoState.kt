/*
 * Sets only the playing flag of the repository's last video state and leaves the stored time
 * alone. In ChannelRepositoryImpl, (3000, false) with isPlaying true becomes (3000, true).
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class UpdateLastVideoState(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<UpdateLastVideoState.UpdateLastVideoStateParam, Unit>() {

    override fun execute(parameters: UpdateLastVideoStateParam) {
        channelRepository.setCurrentVideoState(parameters.isPlaying)
    }

    data class UpdateLastVideoStateParam(val isPlaying: Boolean)
}
