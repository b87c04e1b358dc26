/*
 * Finds the id of the last item in the current channel's schedule whose prepared clock is rejected
 * by isValid, for the given time and paused clock id. Unlike GetClocksToSchedule, it does not
 * expand repeating items, filter by anchor or pause ads, or apply a pre-render shift. So its
 * result can differ from the lastClockId that GetClocksToSchedule returns.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.adsMetadata
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

internal class GetLastClockId(
    private val channelRepository: ChannelRepository
) :
    SimpleUseCase<GetLastClockId.Param, GetLastClockId.Out>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param): Out {
        try {
            val currTime = parameters.currentTime
            val lastPausedClockId = parameters.lastPausedClockID
            var lastId: String? = null
            channelRepository.currentChannel.schedule.orEmpty()
                .map { it.toPreparedClock(channelRepository.adsMetadata) }
                .filter {
                    !it.isValid(currTime, lastPausedClockId)
                }
                .forEach {
                   // The id is overwritten on each match, so the last rejected item in schedule
                   // order wins, and the result is null if there is none.
                   lastId = it.id
                }
            return Out(
                lastId
            )
        } catch (e: Exception) {
            // A failure returns null, the same result as having no rejected item.
            if (LibraryModule.enableLogs) e.printStackTrace()
            return Out(null
            )
        }
    }

    data class Param(
        val currentTime: Long,
        val lastPausedClockID: String?,
    )

    data class Out(val lastClockId: String?)
}
