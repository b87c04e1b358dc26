package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.repository.runtimeVars
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class ReleaseChannelData(
    val channelRepository: ChannelRepository,
    val debugRepository: DebugRepository
) : NotSuspendableUseCase<Unit, Unit>() {

    /**
     * Clears every piece of per-channel state so the next channel starts empty. The playback
     * position resets to zero, and logging returns to pending.
     */
    override fun execute(parameters: Unit) {
        channelRepository.run {
            // reset the current position of the video
            setCurrentVideoState(false)
            setCurrentVideoTimestamp(0)
            // clean the saved values
            clearCurrentChannel()
            // clean the saved vars
            runtimeVars = emptyMap()
            // clear the ads metadata
            clearAdsMetadata()
        }

        // reset the logger mode to pending
        debugRepository.setLoggerMode(DebugRepository.LoggerMode.PENDING)
    }
}
