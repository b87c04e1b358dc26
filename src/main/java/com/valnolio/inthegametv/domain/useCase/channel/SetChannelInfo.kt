/*
 * Stores the given schedule as the current channel in the channel repository.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetChannelInfo(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<SetChannelInfo.Param, Unit>() {

    override fun execute(parameters: Param) {
        try {
            // Only IllegalStateException is caught, and it is printed only when logs are enabled;
            // any other exception from the save reaches the caller.
            channelRepository.saveCurrentChannel(parameters.channelDetails)
        } catch (e: IllegalStateException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    data class Param(
        val channelDetails: Schedule
    )
}
