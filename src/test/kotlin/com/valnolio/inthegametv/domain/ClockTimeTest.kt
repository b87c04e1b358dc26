/*
 * Places scheduled clocks and ad breaks on the player timeline using only data saved in the
 * repository; the source throws if it is ever asked for the network. The single ad break is 15 s
 * long at 20 s, so each clock after it moves 15 s later, and each key is then brought forward by
 * the 2 s pre-render time. AdjustTimestamp applies the same shift to a single content position.
 */
package com.valnolio.inthegametv.domain

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.model.ScheduleItemResponse
import com.valnolio.inthegametv.data.model.ScheduleItemResponse.Companion.toDomain
import com.valnolio.inthegametv.data.repository.ChannelRepositoryImpl
import com.valnolio.inthegametv.data.source.ChannelSourceImpl
import com.valnolio.inthegametv.domain.model.Meta
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp
import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClockTimeTest {

    /**
     * The source's lambda throws, so any network call would fail the test; the saved channel and
     * ad metadata are the only input.
     */
    private val repository = ChannelRepositoryImpl(ChannelSourceImpl { error("no network here") }).apply {
        val items = listOf(
            ScheduleItemResponse("once", "player", 12.5, null, null, null, null),
            ScheduleItemResponse("every", "player", 60.0, 30, 90, null, null),
            ScheduleItemResponse("paused", "pause", null, null, null, null, null),
        ).toDomain()
        saveCurrentChannel(Schedule("channel-1", Meta(null, null, null, null), null, items, 0L))
        // An ad break at 20 s lasting 15 s pushes every later clock 15 s along the player timeline.
        setAdsMetadata(listOf(AdItemMetadata("ad-1", 20, 15)))
    }

    @Test
    fun clocksLandOnThePlayerTimelineShiftedByAdsAndPreRender() = runBlocking {
        // Starts from position 0 with a 2 000 ms pre-render. "once" at 12.5 s comes before the ad,
        // so 12 500 − 2 000 = 10 500. The 60 s occurrence becomes 75 s after the 15 s break,
        // giving the key 73 000.
        val out = GetClocksToSchedule(repository)(GetClocksToSchedule.Param(0L, null, "player", 2_000L))
        assertEquals(
            mapOf(
                10_500L to listOf("once"),
                20_000L to listOf("ad_ad-1"),
                73_000L to listOf("every_75000"),
                103_000L to listOf("every_105000"),
                133_000L to listOf("every_135000"),
            ),
            out.clocks.mapValues { (_, clocks) -> clocks.map { it.id } }
        )

        // Clocks already passed are skipped; the last of them is reported.
        val later = GetClocksToSchedule(repository)(GetClocksToSchedule.Param(80_000L, null, "player", 2_000L))
        // From 80 000 ms the 73 000 entry has passed, so only the two later clocks remain, and the
        // skipped every_75000 is reported as the last clock.
        assertEquals(setOf(103_000L, 133_000L), later.clocks.filterValues { it.none { c -> c.id.startsWith("ad_") } }.keys)
        assertEquals("every_75000", later.lastClockId)

        // A position in the content maps to the player time that includes the ad break before it.
        assertEquals(45_000L, AdjustTimestamp(repository)(AdjustTimestamp.Param(30_000L)))
        // 30 s of content lies after the break at 20 s, so it maps to 45 s; 10 s lies before the
        // break and is unchanged.
        assertEquals(10_000L, AdjustTimestamp(repository)(AdjustTimestamp.Param(10_000L)))
    }
}
