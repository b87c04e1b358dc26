/*
 * Turns a log's display content into text with the shared Gson instance and stores it in the debug
 * repository, swallowing any exception.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

class EmitLog(
    private val debugRepository: DebugRepository,
    private val channelRepository: ChannelRepository
) : SimpleUseCase<EmitLog.Param, Unit>(null) {

    override suspend fun execute(parameters: Param) {
        try {
            // A null display content or null text skips the repository call, so nothing is stored.
            parameters.log.displayContent?.toDisplayText(LibraryModule.gson)?.let {
                debugRepository.addLog(it)
            }

        } catch (e: Exception) {
            // Errors never reach the caller; the stack trace is printed only when logs are
            // enabled.
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    data class Param(val log: ILog)
}
