/*
 * Reads the current channel's schedule from the repository without suspending, turning an
 * IllegalStateException into a null result.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class FetchChannelInfo(
    private val channelRepository: ChannelRepository,
) : NotSuspendableUseCase<Unit, Schedule?>() {

    override fun execute(parameters: Unit): Schedule? {
        return try {
            channelRepository.getCurrentChannel()
        } catch (e: IllegalStateException) {
            @Suppress("SENSELESS_COMPARISON")
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            null
        }
    }
}
