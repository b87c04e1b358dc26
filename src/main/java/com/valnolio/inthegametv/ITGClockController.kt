/*
 * Schedules and shows timed content against three clocks: wall-clock time ("absolute"), time since
 * initializeTime ("session") and video position ("player"). It also tracks playback so it can
 * estimate the current video position. Each refresh passes a clock through scheduleContent. That
 * cancels the clock's timers, preload jobs and earlier scheduling job, then launches
 * scheduleContentWork on the clock scheduling dispatcher. The playback callbacks record
 * lastKnowVideoTime with its timestamp, and the position estimators extrapolate from those two
 * values. Showing a clock hands its first activity and clock metadata to the display delegate, and
 * state such as timers and preloadJobs is touched from both the main ITG and clock scheduling
 * dispatchers.
 */
package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime
import com.valnolio.inthegametv.domain.useCase.clock.GetLastClockId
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

/**
 * Collaborators arrive as functions, so context(), variableManager() and the video duration are
 * read at each call instead of being captured at construction.
 */
class ITGClockController(
    internal val context: () -> Context,
    internal val lifecycleScope: CoroutineScope,
    private val isChannelInitializedDelegate: () -> Boolean,
    internal val overlayRequestedVideoDuration: suspend () -> Long,
    private val displayInteractionDelegate: suspend (
        interaction: IActivity,
        options: InteractionOptions
    ) -> Unit,
    private val variableManager: () -> VariableManager,
    internal val cancelPlayerFlexiPrep: (String) -> Unit,
    internal val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs
) {

    companion object {
        const val CLOCK_PRECISION = 100L
        const val CLOCK_MAX_PRECISION = 30L
    }

    /**
     * Running jobs are keyed first by scheduling type, then by a string key. Lookups for any type
     * other than these three yield null and are skipped.
     */
    internal var timers = mutableMapOf(
        "session" to mutableMapOf<String, Job>(),
        "absolute" to mutableMapOf(),
        "player" to mutableMapOf()
    )
    /**
     * Preload jobs are grouped by scheduling type, so cancelPreloadClocks can drop one clock's
     * preloads without touching the others.
     */
    internal var preloadJobs = mutableMapOf(
        "session" to mutableListOf<PreloadJob>(),
        "absolute" to mutableListOf(),
        "player" to mutableListOf()
    )
    /**
     * Holds one in-flight job per scheduling type, and storing a new one cancels the old.
     * invalidateLastClockId uses the "player" slot too, so it and player scheduling cancel each
     * other.
     */
    private var scheduleContentJobs = mutableMapOf<String, Job>()
    /**
     * Player time passed to the last player scheduleContent call. The next line holds the
     * wall-clock millisecond at which it was recorded, and zero there means no record.
     */
    private var lastClockRefreshTime: Long = 0
    private var lastClockRefreshTimeStamp: Long = 0
    /**
     * Base of the session clock and of estimateCurrentRelativePosition. While it is zero, both
     * position estimates return 0.
     */
    var initializeTime: Long = 0
    @Volatile
    var lastKnowVideoTime: Long = 0
    /**
     * Wall-clock millisecond when lastKnowVideoTime was set. The player estimate adds the time
     * elapsed since this value.
     */
    internal var lastKnowVideoTimeUpdate: Long = 0
    @Volatile
    var isVideoPaused: Boolean = false
    @Volatile
    var initialVideoTime: Long = 0
    internal var lastClockId: String? = null

    /**
     * Lead time in milliseconds: 0 when DeviceUtils reports a mobile device, otherwise 2000.
     */
    internal val prerenderTime: Long
        get() {
            return if (DeviceUtils.isMobile(context())) 0 else 2000
        }

    /**
     * Returns the launched Job, so callers can wait for or cancel the refresh without suspending
     * themselves.
     */
    fun initiateRefreshClocks(): Job {
        return lifecycleScope.launch(LibraryModule.mainITGDispatcher) { refreshClocks() }
    }

    /**
     * The absolute clock uses epoch milliseconds and the session clock uses milliseconds since
     * initializeTime: 30000 if initialization was 30 s ago. While paused, the player clock is not
     * rescheduled and its existing timers stay as they are.
     */
    suspend fun refreshClocks() {
        withContext(LibraryModule.mainITGDispatcher) {
            scheduleContent("absolute", System.currentTimeMillis())
            scheduleContent("session", System.currentTimeMillis() - initializeTime)
            if (isVideoPaused) return@withContext
            // Extrapolate the player clock from the last refresh while the video keeps playing
            scheduleContent(
                "player", when (val lastClockRefreshTimeStamp = lastClockRefreshTimeStamp) {
                    // A zero timestamp means no player refresh has happened since construction or
                    // resetContents, so the stored time is used unchanged. Otherwise the elapsed
                    // milliseconds are added: 120000 + 5500 = 125500.
                    0L -> lastClockRefreshTime
                    else -> lastClockRefreshTime + (System.currentTimeMillis() - lastClockRefreshTimeStamp)
                }
            )
        }
    }

    /**
     * Looks up the last clock id for the given player time. The default time is 0.
     */
    internal suspend fun invalidateLastClockId(currentTime: Long = 0) {
        withContext(LibraryModule.mainITGDispatcher) {
            // Cancelling first stops any pending player scheduling work, so it cannot run
            // alongside the lookup.
            scheduleContentJobs["player"]?.cancel()
            scheduleContentJobs["player"] = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                lastClockId = UseCaseModule.getLastClockId(GetLastClockId.Param(currentTime, null)).lastClockId
            }
        }
    }

    /**
     * startSchedule is taken before the cancellations and passed on with the new job.
     */
    private suspend fun scheduleContent(schedulingType: String, currentTime: Long = 0) {
        Logger.d(javaClass.simpleName, "scheduleContent schedulingType=$schedulingType currentTime=$currentTime")
        val startSchedule = System.currentTimeMillis()
        removeAllTimers(schedulingType)
        cancelPreloadClocks(schedulingType)
        // The refresh point is recorded before launching, so refreshClocks can extrapolate from
        // this moment.
        if (schedulingType == "player") {
            lastClockRefreshTime = currentTime
            lastClockRefreshTimeStamp = System.currentTimeMillis()
        }
        scheduleContentJobs[schedulingType]?.cancel()
        scheduleContentJobs[schedulingType] = lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
            scheduleContentWork(this, currentTime, schedulingType, startSchedule)
        }
    }

    /**
     * toMap copies only the outer map. The inner lists are the stored ones, so clear() empties
     * them in place after each job is cancelled.
     */
    internal suspend fun cancelPreloadClocks(schedulingType: String) = withContext(LibraryModule.clockSchedulingDispatcher) {
        Logger.d("ClockPreload", "cancel preloading clocks")
        preloadJobs.toMap()[schedulingType]?.forEach { it.cancel() }
        preloadJobs.toMap()[schedulingType]?.clear()
    }

    /**
     * Yields false when the work returns null.
     */
    internal suspend fun preloadNextClocks(
        schedulingType: String,
        clocks: List<ActualScheduleItem>,
        currentTime: Long, preloadDuration: Long
    ): Boolean {
        return withContext(LibraryModule.mainITGDispatcher) {
            preloadNextClocksWork(schedulingType, clocks, currentTime, preloadDuration) ?: false
        }
    }

    /**
     * Passes the position estimators and the variable executor as lambdas, so PreloadUtil can
     * query current values whenever it needs them. Non-Flexi activities get a null campaign id and
     * an empty type.
     */
    internal suspend fun waitOnReadyClock(
        actualClock: ActualScheduleItem,
        iActivity: IActivity
    ) {
        Logger.d("ClockPreload", "start preloading clock ${actualClock.id}}")
        PreloadUtil.waitOnReady(
            context(),
            iActivity,
            InteractionMetadata.buildClockMetadata(actualClock, (iActivity as? Flexi)?.campaignId),
            (iActivity as? Flexi)?.type ?: "",
            { estimateCurrentVideoPosition() },
            { estimateCurrentRelativePosition() },
            { variableManager().execute(it, null, null) },
            Long.MAX_VALUE
        )
        Logger.d("ClockPreload", "done preloading clock ${actualClock.id}")
    }

    /**
     * Returns a factory, so each invocation builds a new logging context. That context reads
     * positions only when its own lambdas are called.
     */
    internal fun buildContext(
        clock: ActualScheduleItem,
        campaignId: String? = null,
    ): () -> ITGLogger.ITGContextInternal {
        return {
            ITGLogger.ITGContextInternal(
                clock.id, null, InteractionMetadata.buildClockMetadata(clock, campaignId), null,
                { estimateCurrentVideoPosition() }, { estimateCurrentRelativePosition() }
            )
        }
    }

    /**
     * Returns as soon as the Job is launched, without waiting for the display to finish.
     */
    internal suspend fun displayClock(
        clock: ActualScheduleItem, schedulingType: String, disregardBlockUnblock: Boolean = false, absoluteFireTime: Long = 0
    ): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                displayClockWork(clock, schedulingType, absoluteFireTime)
            }
        }
    }

    /**
     * Runs in the caller's coroutine and suspends until the display delegate returns.
     */
    suspend fun displayClockSynchronously(
        clock: ActualScheduleItem, schedulingType: String, fetchModel: Boolean = false, absoluteFireTime: Long = 0
    ) {
        withContext(LibraryModule.mainITGDispatcher) {
            displayClockWork(clock, schedulingType, absoluteFireTime)
        }
    }

    /**
     * Shows the first activity the clock resolved to; a clock without activities shows nothing.
     */
    private suspend fun displayClockWork(clock: ActualScheduleItem, schedulingType: String, absoluteFireTime: Long) {
        val activity = clock.activities?.firstOrNull() ?: return
        // Relative and player positions are estimated at display time, not at scheduling time.
        displayInteractionDelegate(
            activity,
            InteractionOptions(
                InteractionMetadata.buildClockMetadata(clock, (activity as? Flexi)?.campaignId),
                relativeTime = estimateCurrentRelativePosition(),
                playerTime = estimateCurrentVideoPosition(),
                flexiPreRenderTime = clock.flexiPreRenderTime,
                absoluteFireTime = absoluteFireTime,
                schedulingType = schedulingType
            )
        )
    }

    /**
     * Returns the launched Job. The pause handling runs on the clock scheduling dispatcher.
     */
    suspend fun videoPaused(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
                videoPausedSetup(time)
            }
        }
    }

    suspend fun videoSought(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            // A seek during playback is handled the same as a play event from the new position.
            if (!isVideoPaused) return@withContext videoPlaying(time)
            // While paused, only the known position and the last clock id are refreshed before the
            // paused updates run.
            lastKnowVideoTime = time
            lastKnowVideoTimeUpdate = Date().time
            invalidateLastClockId(time)
            lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
                videoPausedUpdates(time)
            }
        }
    }

    suspend fun videoPlaying(time: Long): Job {
        return withContext(LibraryModule.mainITGDispatcher) {
            lifecycleScope.launch(LibraryModule.clockSchedulingDispatcher) {
                // Clearing the pause flag and stamping the time first lets refreshClocks and the
                // estimates extrapolate from here. After that the player clock is rescheduled, and
                // the time and playing state are persisted through the use cases.
                isVideoPaused = false
                lastKnowVideoTime = time
                lastKnowVideoTimeUpdate = Date().time
                scheduleContent("player", time)
                UseCaseModule.updateLastVideoTime(UpdateLastVideoTime.UpdateLastVideoTimeParam(time))
                UseCaseModule.updateLastVideoState(UpdateLastVideoState.UpdateLastVideoStateParam(true))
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

    /**
     * Cancels every job of the type, then empties the map so the next scheduling starts fresh. An
     * unknown type does nothing.
     */
    internal suspend fun removeAllTimers(schedulingType: String) {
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
            lastClockRefreshTime = 0L
            // With a zero timestamp, refreshClocks schedules the player clock at
            // lastClockRefreshTime without extrapolating it.
            lastClockRefreshTimeStamp = 0
        }
    }

    /**
     * Example: a known time of 60000 set 2500 ms ago gives 62500 during playback, or 60000 while
     * paused.
     */
    suspend fun estimateCurrentVideoPosition(): Long {
        return withContext(LibraryModule.mainITGDispatcher) {
            when (initializeTime) {
                0L -> 0L
                else -> if (isVideoPaused) {
                    lastKnowVideoTime
                } else {
                    Date().time - lastKnowVideoTimeUpdate + lastKnowVideoTime
                }
            }
        }
    }

    /**
     * Milliseconds since initializeTime. With initializeTime set 15000 ms ago, the result is
     * 15000.
     */
    suspend fun estimateCurrentRelativePosition(): Long {
        return withContext(LibraryModule.mainITGDispatcher) {
            when (initializeTime) {
                0L -> 0L
                else -> Date().time - initializeTime
            }
        }
    }

    /**
     * Wraps a Job so the preload lists can cancel their entries the same way.
     */
    data class PreloadJob(val preloadJob: Job) {
        fun cancel() {
            preloadJob.cancel()
        }
    }
}
