package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import com.valnolio.inthegametv.preload.PreloadUtil
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ITGClockController(
    private val context: () -> Context,
    private val lifecycleScope: CoroutineScope,
    private val isChannelInitializedDelegate: () -> Boolean,
    private val overlayRequestedVideoDuration: suspend () -> Long,
    private val displayInteractionDelegate: suspend (
        interaction: IActivity,
        options: InteractionOptions
    ) -> Unit,
    private val variableManager: () -> VariableManager,
    private val cancelPlayerFlexiPrep: (String) -> Unit,
    private val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs
) {

    companion object {
        const val CLOCK_PRECISION = 100L
        const val CLOCK_MAX_PRECISION = 30L
    }

    /**
     * There is one timer map per scheduling type, holding Jobs by key. It is cleared and cancelled
     * per type by removeAllTimers.
     */
    private var timers = mutableMapOf(
        "session" to mutableMapOf<String, Job>(),
        "absolute" to mutableMapOf(),
        "player" to mutableMapOf()
    )
    private var preloadJobs = mutableMapOf(
        "session" to mutableListOf<PreloadJob>(),
        "absolute" to mutableListOf(),
        "player" to mutableListOf()
    )
    private var scheduleContentJobs = mutableMapOf<String, Job>()
    private var lastClockRefreshTime: Long = 0
    private var lastClockRefreshTimeStamp: Long = 0
    var initializeTime: Long = 0
    @Volatile
    var lastKnowVideoTime: Long = 0
    private var lastKnowVideoTimeUpdate: Long = 0
    @Volatile
    var isVideoPaused: Boolean = false
    @Volatile
    var initialVideoTime: Long = 0
    private var lastClockId: String? = null

    private val prerenderTime: Long
        get() {
            // This is evaluated on every read, giving a lead time of 0 ms on mobile devices and
            // 2000 ms otherwise.
            return if (DeviceUtils.isMobile(context())) 0 else 2000
        }

    fun initiateRefreshClocks(): Job {
        return lifecycleScope.launch(LibraryModule.mainITGDispatcher) { refreshClocks() }
    }

    suspend fun refreshClocks() {
        withContext(LibraryModule.mainITGDispatcher) {
            scheduleContent("absolute", System.currentTimeMillis())
            scheduleContent("session", System.currentTimeMillis() - initializeTime)
            // While paused, the player clock is not rescheduled at all, so its existing timers and
            // scheduling job are left running.
            if (isVideoPaused) return@withContext
            // Extrapolate the player clock from the last refresh while the video keeps playing
            scheduleContent(
                "player", when (val lastClockRefreshTimeStamp = lastClockRefreshTimeStamp) {
                    // A zero timestamp means no player refresh has happened since construction or
                    // resetContents, so the stored time is used unchanged. Otherwise elapsed
                    // milliseconds are added as whole seconds by integer division: 120 + 5500 /
                    // 1000 = 125.
                    0L -> lastClockRefreshTime
                    else -> lastClockRefreshTime + ((System.currentTimeMillis() - lastClockRefreshTimeStamp) / 1000)
                }
            )
        }
    }

    private suspend fun invalidateLastClockId(currentTime: Long = 0) {
        withContext(LibraryModule.mainITGDispatcher) {
            scheduleContentJobs["player"]?.cancel()
            scheduleContentJobs["player"] = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                invalidateLastClockIdJob(currentTime, this@ITGClockController)
            }
        }
    }

    private suspend fun scheduleContent(schedulingType: String, currentTime: Long = 0) {
        Logger.d(javaClass.simpleName, "scheduleContent schedulingType=$schedulingType currentTime=$currentTime")
        val startSchedule = System.currentTimeMillis()
        // Timers and preloads of this type are cancelled before new work is launched, so the new
        // schedule never runs alongside the old one.
        removeAllTimers(schedulingType)
        cancelPreloadClocks(schedulingType)
        if (schedulingType == "player") {
            // Recorded here, before the job starts, so that refreshClocks extrapolates the player
            // clock from this moment.
            lastClockRefreshTime = currentTime
            lastClockRefreshTimeStamp = System.currentTimeMillis()
        }
        // Only one scheduling job per type is kept. Launching a new one cancels the previous job
        // for the same type.
        scheduleContentJobs[schedulingType]?.cancel()
        scheduleContentJobs[schedulingType] = lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
            scheduleContentWork(currentTime, schedulingType, this@ITGClockController, startSchedule)
        }
    }

    private suspend fun cancelPreloadClocks(schedulingType: String) = withContext(LibraryModule.clockSchedulingDispatcher) {
        Logger.d("ClockPreload", "cancel preloading clocks")
        // toMap copies only the outer map. The inner lists are the same objects, so clear empties
        // the stored lists.
        preloadJobs.toMap()[schedulingType]?.forEach { it.cancel() }
        preloadJobs.toMap()[schedulingType]?.clear()
    }

    private suspend fun preloadNextClocks(
        schedulingType: String,
        clocks: List<ActualScheduleItem>,
        currentTime: Long, preloadDuration: Long
    ): Boolean {
        return withContext(LibraryModule.mainITGDispatcher) {
            preloadNextClocksWork(clocks, this@ITGClockController, schedulingType, currentTime, preloadDuration)
        }
    }

    private suspend fun startPreloadJob(
        actualClocks: List<ActualScheduleItem>,
        preloadDuration: Long,
        currentTime: Long,
    ): PreloadJob {
        return withContext(LibraryModule.mainITGDispatcher) {
            startPreloadJobWork(actualClocks, currentTime, preloadDuration, this@ITGClockController)
        }
    }

    private suspend fun waitOnReadyClock(
        actualClock: ActualScheduleItem,
        iActivity: IActivity
    ) {
        Logger.d("ClockPreload", "start preloading clock ${actualClock.id}}")
        PreloadUtil.waitOnReady(
            context(),
            iActivity,
            InteractionMetadata.buildClockMetadata(actualClock, (iActivity as? Flexi)?.campaignId),
            (iActivity as? Flexi)?.type,
            onReadyCheck(this),
            onReadyFailure(this),
            onReadyDone(iActivity, this, actualClock),
            Long.MAX_VALUE
        )
        Logger.d("ClockPreload", "done preloading clock ${actualClock.id}")
    }

    private fun buildContext(
        clock: ActualScheduleItem,
        campaignId: String? = null,
    ): () -> ITGLogger.ITGContextInternal {
        return buildContextLambda(clock, campaignId, this);
    }

    private suspend fun displayClock(
        clock: ActualScheduleItem, schedulingType: String, disregardBlockUnblock: Boolean = false, absoluteFireTime: Long = 0
    ): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            // The launched job is returned without being awaited, so the caller can cancel the
            // display.
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                displayClockWork(clock, this@ITGClockController, schedulingType, disregardBlockUnblock, absoluteFireTime)
            }
        }
    }

    suspend fun displayClockSynchronously(
        clock: ActualScheduleItem, schedulingType: String, fetchModel: Boolean = false, absoluteFireTime: Long = 0
    ) {
        // Unlike displayClock, this suspends until the display work finishes.
        withContext(LibraryModule.mainITGDispatcher) {
            displayClockSynchronouslyWork(fetchModel, clock, this@ITGClockController, schedulingType, absoluteFireTime)
        }
    }

    suspend fun videoPaused(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
                videoPausedWork(this@ITGClockController, time)
            }
        }
    }

    suspend fun videoSought(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            // A seek while playing is handled as a play event. Only a paused seek records the new
            // position and reschedules here.
            if (!isVideoPaused) return@withContext videoPlaying(time)
            lastKnowVideoTime = time
            lastKnowVideoTimeUpdate = Date().time
            // This reuses the "player" slot in scheduleContentJobs, so a seek cancels any pending
            // player scheduling.
            invalidateLastClockId(time)
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                videoSoughtWork(this@ITGClockController, time)
            }
        }
    }

    suspend fun videoPlaying(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
                videoPlayingWork(this@ITGClockController, time)
            }
        }
    }

    suspend fun removeAllTimers() {
        withContext(LibraryModule.mainITGDispatcher) {
            removeAllTimers("player")
            removeAllTimers("absolute")
            removeAllTimers("session")
        }
    }

    private suspend fun removeAllTimers(schedulingType: String) {
        withContext(LibraryModule.clockSchedulingDispatcher) {
            timers[schedulingType]?.forEach { (_, job) -> job.cancel() }
            timers[schedulingType]?.clear()
        }
    }

    suspend fun resetContents() {
        withContext(LibraryModule.mainITGDispatcher) {
            removeAllTimers("player")
            removeAllTimers("session")
            removeAllTimers("absolute")
            // Zeroing both values makes the next refresh use lastClockRefreshTime directly instead
            // of extrapolating from a stale timestamp.
            lastClockRefreshTime = 0L
            lastClockRefreshTimeStamp = 0
        }
    }

    suspend fun estimateCurrentVideoPosition(): Long {
        return withContext(LibraryModule.mainITGDispatcher) {
            // A zero initializeTime means the controller is not initialized yet, so the position
            // is reported as 0.
            when (initializeTime) {
                0L -> 0L
                else -> if (isVideoPaused) {
                    lastKnowVideoTime
                } else {
                    // This is the position extrapolated from the last known one: 10000 ms recorded
                    // 3000 ms ago gives 13000.
                    Date().time - lastKnowVideoTimeUpdate + lastKnowVideoTime
                }
            }
        }
    }

    suspend fun estimateCurrentRelativePosition(): Long {
        return withContext(LibraryModule.mainITGDispatcher) {
            when (initializeTime) {
                0L -> 0L
                else -> Date().time - initializeTime
            }
        }
    }

    /**
     * This wraps a preload Job so that all preloads of a scheduling type can be cancelled
     * together.
     */
    data class PreloadJob(val preloadJob: Job) {
        fun cancel() {
            preloadJob.cancel()
        }
    }
}
