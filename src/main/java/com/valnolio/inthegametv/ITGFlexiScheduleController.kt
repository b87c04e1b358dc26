package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

class ITGFlexiScheduleController(
    private val lifecycleScope: () -> CoroutineScope,
    private val overlayRequestedVideoPeriodPosition: suspend () -> Long,
    private val isVideoPaused: () -> Boolean,
    private val injectFlexi: (List<String>) -> Unit
) {

    private data class ScheduledFlexi(
        val flexiContents: List<String>,
    )

    /**
     * Keyed by start time in milliseconds. A second flexi with the same millisecond key is
     * ignored until the first has fired.
     */
    private val scheduledPeriodFlexi: MutableMap<Long, ScheduledFlexi> = mutableMapOf()

    private val adsJobs: MutableList<Job> = mutableListOf()

    suspend fun scheduleFlexi(flexi: List<String>, time: Double) = withContext(LibraryModule.mainITGDispatcher) {
        if (time <= 0) {
            // Inject the flexi immediately
            injectFlexi(flexi)
            return@withContext
        }

        /**
         * Seconds to milliseconds, e.g. 2.5 becomes 2500.
         */
        val mTime = (time * 1000).roundToLong()
        if (!scheduledPeriodFlexi.containsKey(mTime)) {

            Logger.d(
                this@ITGFlexiScheduleController::class.java.simpleName, "scheduleFlexi $flexi $time"
            )

            scheduledPeriodFlexi[mTime] = ScheduledFlexi(flexi)

            // While paused, pending timers are cancelled, but the entry stays stored for the next
            // scheduleFlexis call.
            if (!isVideoPaused()) {
                scheduleFlexis()
            } else {
                cancelScheduledFlexis()
            }
        }
    }

    suspend fun scheduleFlexis(): Boolean = withContext(LibraryModule.mainITGDispatcher) {
        // First cancel all scheduled flexis and cleanup
        cancelScheduledFlexis()

        // Take a snapshot of the scheduled flexis
        val subsetScheduledPeriodFlexi = scheduledPeriodFlexi.toList()
        val overlayRequestedVideoPeriodPosition = overlayRequestedVideoPeriodPosition.invoke()
        // Entries up to 10 seconds behind the position still fire, immediately, because the delay
        // is clamped to zero. E.g. position 20000 and entry 12000 give delay 0.
        val entriesAfterPosition =
            subsetScheduledPeriodFlexi.filter { it.first + 10000 >= overlayRequestedVideoPeriodPosition }

        val jobs = entriesAfterPosition.map {
            lifecycleScope().launch {
                val time = it.first - overlayRequestedVideoPeriodPosition

                // Schedule the Flexi
                delay(time.coerceAtLeast(0L))
                injectFlexi(it.second.flexiContents)
                withContext(LibraryModule.mainITGDispatcher + NonCancellable) {
                    scheduledPeriodFlexi.remove(it.first)
                }
            }
        }

        // Stored entries are removed after firing, so rescheduling does not re-inject them.
        adsJobs.addAll(jobs)
    }

    suspend fun cancelScheduledFlexis() = withContext(LibraryModule.mainITGDispatcher) {
        // Cancel all scheduled ad jobs and cleanup
        adsJobs.forEach { it.cancel() }
        adsJobs.clear()
    }

}
