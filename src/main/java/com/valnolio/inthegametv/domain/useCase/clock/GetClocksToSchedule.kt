/*
 * Builds the clocks to schedule for one anchor mode, as a map from shifted start time in
 * milliseconds to the items due then. Each schedule item of the current channel becomes one
 * prepared clock, or several if it repeats on an interval. Each clock's actualStart is moved
 * earlier by the pre-render time. Clocks with another anchor, pause ads and clocks rejected by
 * isValid are dropped. In "player" mode ad metadata is merged in as extra clocks. The id of the
 * last rejected clock is returned alongside the map.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.ScheduleItem
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.adsMetadata
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

internal class GetClocksToSchedule(
    private val channelRepository: ChannelRepository
) :
    SimpleUseCase<GetClocksToSchedule.Param, GetClocksToSchedule.Out>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param): Out {
        try {
            val currTime = parameters.currentTime
            val lastPausedClockId = parameters.lastPausedClockID
            val mode = parameters.mode
            val flexiPreRenderTime = parameters.flexiPreRenderTime
            // The sequence is lazy, so this is only set once groupBy below drives the filters.
            var lastClockId: String? = null
            val clocks = channelRepository.currentChannel.schedule.orEmpty().asSequence()
                .map {
                    generateClocks(it, flexiPreRenderTime)
                }
                .flatten()
                .filter {
                    it.startAnchor == mode
                }
                .filter { !it.isPauseAd() }
                .filter {
                    // Each rejection overwrites the earlier one, so the last rejected clock in
                    // schedule order is the one reported.
                    it.isValid(currTime, lastPausedClockId).also { isValid -> if (!isValid) lastClockId = it.id }
                }

            val mappedClocks =  clocks.groupBy { it.actualStart }

            // Ad clocks get no pre-render shift, unlike schedule clocks, so an ad with time 30 is
            // keyed at 30000 however large flexiPreRenderTime is.
            val adsClocks = if (mode == "player") genAdClocks(channelRepository.adsMetadata) else mapOf()

            // If a schedule clock and an ad share an actualStart, the ad entry is added after
            // the schedule clocks under that key.
            val result = (mappedClocks.keys + adsClocks.keys)
                .associateWith { mappedClocks[it].orEmpty() + adsClocks[it].orEmpty() }
            return Out(
                result,
                lastClockId
            )
        } catch (e: Exception) {
            // Any failure, including a null start on a repeating item, gives an empty map and a
            // null id, the same result as having nothing to schedule.
            if (LibraryModule.enableLogs) e.printStackTrace()
            return Out(mapOf(), null)
        }
    }

    /**
     * Each ad becomes one clock with the id "ad_" plus its own id and the anchor "player", with
     * start and actualStart both set to time times 1000.
     */
    private fun genAdClocks(adsMetadata: List<AdItemMetadata>): Map<Long, List<ActualScheduleItem>> {
        return adsMetadata.map {
            ActualScheduleItem(
                id = "ad_${it.id}",
                startAnchor = "player",
                start = it.time * 1000L,
                actualStart = it.time * 1000L,
                null,
                null,
                url = "",
                null,
                adTagId = it.id
            )
        } .groupBy { it.actualStart }
    }

    private fun generateClocks(clock: ScheduleItem, flexiPreRenderTime: Long): List<ActualScheduleItem> {
        val result = mutableListOf<ActualScheduleItem>()
        val interval = clock.interval
        val end = clock.intervalEnd
        // An item repeats only when interval and intervalEnd are both set and positive; otherwise
        // it yields exactly one clock.
        if (interval != null && end != null && interval > 0 && end > 0) {
            val start = clock.start!!
            var current = start
            // intervalEnd is an offset from start, and the end is excluded: start 0, interval
            // 10000 and end 30000 give clocks at 0, 10000 and 20000. With a pre-render time of
            // 2000, each actualStart is 2000 lower.
            while (current < start + end) {
                val actualClock =
                    clock.copy(start = current).toPreparedClock(channelRepository.adsMetadata)
                val originalStart = actualClock.start
                val originalActualStart = actualClock.actualStart
                val preparedClock = actualClock.copy(
                    id = actualClock.id + "_" + actualClock.actualStart,
                    startAnchor = actualClock.startAnchor,
                    start = originalStart, // not shifting the start
                    actualStart = originalActualStart - flexiPreRenderTime, // minus pre-render time on actual start
                    null,
                    null,
                    flexiPreRenderTime = flexiPreRenderTime,
                )
                result.add(preparedClock)
                current += interval
            }
        } else {
            val clockItem = clock.toPreparedClock(channelRepository.adsMetadata)
            result.add(
                clockItem.copy(
                    actualStart = clockItem.actualStart - flexiPreRenderTime,
                    flexiPreRenderTime = flexiPreRenderTime
                )
            )
        }
        return result
    }

    data class Param(
        val currentTime: Long,
        val lastPausedClockID: String?,
        val mode: String,
        val flexiPreRenderTime: Long
    )

    data class Out(val clocks: Map<Long, List<ActualScheduleItem>>, val lastClockId: String?)
}
