/*
 * Adds an injection log to the channel repository only when no stored log matches it, running on
 * the logs dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

class AddInjectionLogIfAbsent(
    private val channelRepository: ChannelRepository,
) : SimpleUseCase<InjectionLog, Boolean>(LibraryModule.logsDispatcher) {

    override suspend fun execute(injectionLog: InjectionLog): Boolean {
        return try {
            // True means a matching log already existed and nothing was added; false means this
            // call added the log.
            val exists = channelRepository.getInjectionLogs().any { it.matches(injectionLog) }

            if (!exists) {
                channelRepository.addInjectionLog(injectionLog)
            }
            exists
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }
}
