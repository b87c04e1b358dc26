package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.clock.ResolveCreatives
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Will pre load any clocks requesting the creatives to  be fetched.
 * This will loop through the actual clocks only until one has had a creative fetched
 * This will include up to 5 clocks
 *
 * @param actualClocks the actual clocks needing preloads
 * @param delayed time waited before starting the requests for the creatives
 * @param currentTime the current time
 */
internal suspend fun ITGClockController.preloadClocks(
    actualClocks: List<ActualScheduleItem>,
    delayed: Long,
    currentTime: Long
) {
    var shouldFetch = true
    var index = 0
    var processingTime: Long = 0

    // At most five clocks are tried, stopping at the first one that yields creatives.
    while (shouldFetch && index < 5) {
        // Fewer than five clocks, or none, ends the loop early.
        val clock = actualClocks.getOrNull(index) ?: break

        Logger.d(
            this.javaClass.simpleName,
            "preparing clock ${clock.id}, delayed by $delayed, preload duration ${clock.actualStart - currentTime}"
        )

        // Launched in lifecycleScope, so it is neither awaited nor cancelled by the preload
        // timeout.
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            ITGLogger.sendLogEvent("Clock preparing", mapOf("clockTime" to clock.actualStart), buildContext(clock))
        }
        val before = System.currentTimeMillis()
        val creativesResource = UseCaseModule.resolveCreatives(
            ResolveCreatives.Param(
                clock,
                calcITGViewPortSpecs,
                { DeviceUtils.orientation(context()) },
                { estimateCurrentVideoPosition() },
                { estimateCurrentRelativePosition() }
            )
        )

        // Any non-success resource counts as no creatives, so the next clock is tried.
        val resolveCreativesOut = (creativesResource as? Resource.Success<ResolveCreatives.Out>)?.value

        val creatives: List<Flexi> = resolveCreativesOut?.creatives ?: emptyList()
        shouldFetch = creatives.isEmpty()
        index++

        processingTime += System.currentTimeMillis() - before

        if (creatives.isNotEmpty()) {
            // Runs inside this job, so the preload timeout also cancels it.
            coroutineScope {
                creatives.forEach { waitOnReadyClock(clock, it) }
                // Chain each flexi to the ones after it; all but the first wait for the current one to close
                creatives.forEachIndexed { i, flexi ->
                    flexi.nextFlexis = creatives.drop(i + 1)
                    flexi.waitTillCurrentClose = i > 0
                }
                clock.activities = creatives
                Logger.d(javaClass.simpleName, "preloaded clock ${clock.id} in $processingTime ms")
            }
        } else {
            lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
                ITGLogger.sendLogEvent("No creatives", mapOf("clockTime" to clock.actualStart), buildContext(clock))
            }
        }
    }
}
