/*
 * Tells whether the current channel is live, judged only by whether it has a live configuration.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class IsLiveChannel(
    private val channelRepository: ChannelRepository
) : SimpleUseCase<Unit, Boolean>(
    coroutineDispatcher = Dispatchers.IO
) {
    override suspend fun execute(parameters: Unit): Boolean {
        return try {
            channelRepository.currentChannel.liveConf != null
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            false
        }
    }
}
