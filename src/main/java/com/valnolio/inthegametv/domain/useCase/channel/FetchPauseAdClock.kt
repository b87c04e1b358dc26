/*
 * Finds the first pause-ad clock of the current channel whose creatives resolve to a non-empty
 * list, or returns null if none does. Each clock is prepared with no activities, sent with the
 * caller's viewport, orientation and position suppliers to the creative resolver, and given the
 * result as its activities.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.domain.useCase.clock.ResolveCreatives
import kotlinx.coroutines.Dispatchers

class FetchPauseAdClock(
    private val channelRepository: ChannelRepository
) : UseCase<FetchPauseAdClock.Param, ActualScheduleItem>(
    runContext = Dispatchers.IO
) {

    override suspend fun execute(parameters: Param): ActualScheduleItem? {
        // Clocks are resolved one by one in repository order, and the loop stops at the first with
        // creatives.
        channelRepository.currentChannel.getPauseAdClocks().map { it.toPreparedClock(emptyList()) }.forEach { clock ->
            val creatives = parameters.run {
                // A result other than Resource.Success, or a success with null creatives, becomes
                // an empty list, so that clock is skipped.
                UseCaseModule.resolveCreatives(
                    ResolveCreatives.Param(
                        clock,
                        calcITGViewPortSpecs,
                        orientation,
                        estimateCurrentVideoPosition,
                        estimateCurrentRelativePosition
                    )
                ).let { resolvedCreatives ->
                    (resolvedCreatives as? Resource.Success)?.value?.creatives
                }.orEmpty()
            }

            // Set before the check, so a skipped clock also ends up with an empty activity list.
            clock.activities = creatives

            // get first pause ad clock when activities were resolved
            if (creatives.isNotEmpty()) return clock
        }
        return null
    }

    /**
     * These are passed on unchanged to ResolveCreatives.Param as functions, not as stored values.
     */
    data class Param(
        val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
        val orientation: () -> String,
        val estimateCurrentVideoPosition: suspend () -> Long,
        val estimateCurrentRelativePosition: suspend () -> Long
    )
}
