/*
 * Decides when to show a pause ad clock. A pause schedules a delayed fetch; a resume cancels it
 * and may close a clock already shown. Both entry points switch to the library's main dispatcher,
 * and the fetch job is launched on it too, so every read and write of the two fields runs there.
 * The host supplies callbacks that draw and close the clock, give the lifecycle scope, and
 * estimate viewport and positions; the estimate callbacks are handed to the fetch use case.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActualScheduleItem
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PauseAdController(
    private val displayClock: suspend (ActualScheduleItem) -> Unit,
    private val closeFlexi: () -> Unit,
    private val lifecycleScope: () -> LifecycleCoroutineScope,
    private val calcITGViewPortSpecs: suspend () -> ITGViewPortSpecs,
    private val orientation: () -> String,
    private val estimateCurrentVideoPosition: suspend () -> Long,
    private val estimateCurrentRelativePosition: suspend () -> Long
) {

    /**
     * The pending delayed fetch; it is replaced on each pause and cancelled on each play.
     */
    private var pauseJob: Job? = null
    /**
     * Clock last passed to displayClock; it is null until a fetch succeeds and is reset on each
     * play, so a later pause can show the same clock again.
     */
    private var lastPauseAdClock: ActualScheduleItem? = null

    suspend fun videoPlaying(initiatedBySdk: Boolean) {
        withContext(LibraryModule.mainITGDispatcher) {
            Logger.d(
                this@PauseAdController.javaClass.simpleName,
                "videoPlaying lastId ${lastPauseAdClock?.id} initiatedBySdk=${initiatedBySdk}"
            )
            pauseJob?.cancel()
            // Read and clear before deciding, so a second play call with no new clock returns
            // early without closing again.
            val lastClockId = lastPauseAdClock?.id
            lastPauseAdClock = null
            if (lastClockId.isNullOrEmpty())
                return@withContext
            // closeFlexi runs only when a clock with a non-empty id was shown and playback was not
            // resumed by the SDK.
            if (!initiatedBySdk)
                closeFlexi()
        }
    }

    suspend fun videoPaused(initiatedBySdk: Boolean, playWhenReady: Boolean) {
        withContext(LibraryModule.mainITGDispatcher) {
            Logger.d(
                this@PauseAdController.javaClass.simpleName,
                "videoPaused initiatedBySdk ${initiatedBySdk} playWhenReady ${playWhenReady}"
            )
            pauseJob?.cancel()
            pauseJob = lifecycleScope().launch(LibraryModule.mainITGDispatcher) {
                // A resume within 2000 ms cancels this job during the delay, so no fetch happens;
                // for example, pause then play after 1 s.
                delay(2000)
                // fetch a pause ad only when the pause was not initiated by the SDK and playback is not requested
                if (initiatedBySdk || playWhenReady) {
                    return@launch
                }
                // Any result other than Resource.Success, or a success whose value is null, ends
                // the job without display; the success value is cast to ActualScheduleItem?.
                val resp = (UseCaseModule.fetchPauseAdClock(
                    FetchPauseAdClock.Param(
                        calcITGViewPortSpecs,
                        orientation,
                        estimateCurrentVideoPosition,
                        estimateCurrentRelativePosition
                    )
                ) as? Resource.Success<*>)?.value as ActualScheduleItem?
                if (resp == null)
                    return@launch
                // An equal clock, compared by equals, is not redrawn, so repeated pauses without a
                // play between them show it only once.
                if (lastPauseAdClock != resp) {
                    Logger.d(this@PauseAdController.javaClass.simpleName, "videoPaused displayClock ${resp}")
                    lastPauseAdClock = resp
                    displayClock(resp)
                }
            }
        }
    }

}
