package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

/**
 * UseCase to adjust the timestamp for effective playback time.
 * Calculates the actual timestamp by considering how much time was taken by ad breaks
 * that occurred before the given effective timestamp.
 *
 * Algorithm:
 * 1. Get all ad breaks in the order the repository returns them
 * 2. Find ads that occurred before the effective timestamp (shifted by the ad time counted so far)
 * 3. Sum their durations to get total ad time that "took place" before effectiveTimestamp
 * 4. Add that to effectiveTimestamp to get the actual video timestamp
 */
class AdjustTimestamp(
    private val channelRepository: ChannelRepository
) : SimpleUseCase<AdjustTimestamp.Param, Long>(Dispatchers.IO) {

    data class Param(
        val effectiveTime: Long
    )

    override suspend fun execute(parameters: Param): Long {
        try {
            val effectiveTimestamp = parameters.effectiveTime
            val adsMetadata = try {
                channelRepository.getAdsMetadata()
            } catch (e: IllegalStateException) {
                // An IllegalStateException means there are no ads, so the effective time is
                // returned unchanged.
                emptyList()
            }

            // Sum durations of all ads that occurred before effectiveTimestamp
            var totalAdDurationBeforeOffset = 0L
            adsMetadata
                .filter {
                    // The threshold grows as ads are counted, so each ad's timeMillis is compared
                    // on the timeline that includes earlier ads. For example, with effective time
                    // 10000 and an ad at 5000 lasting 3000, the threshold becomes 13000, so an ad
                    // at 12000 is also counted. This relies on the list being ordered by time.
                    val isBeforeOffset = it.timeMillis <= effectiveTimestamp + totalAdDurationBeforeOffset
                    if (isBeforeOffset) {
                        totalAdDurationBeforeOffset += it.durationMillis
                    }
                    isBeforeOffset
                }

            // Add to base: actual video play time = what we've played + total ad time that occurred
            return totalAdDurationBeforeOffset + effectiveTimestamp
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
        /**
         * Any other failure yields 0, not the effective time.
         */
        return 0L;
    }
}
