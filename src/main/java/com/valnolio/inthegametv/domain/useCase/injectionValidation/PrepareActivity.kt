/*
 * Decides whether an interactive activity may be shown and returns a granted or denied result. It
 * first checks whether the channel is blocked, picking the check that also covers pause ads when
 * the interaction options mark a pause ad. It then checks whether the overlay is muted. It runs on
 * the IO dispatcher, and any exception turns into a denial with code 41.
 */
package com.valnolio.inthegametv.domain.useCase.injectionValidation

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActivityPrepareResult
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlocked
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlockedIncludingPauseAd
import com.valnolio.inthegametv.domain.useCase.channel.IsITGMuted
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class PrepareActivity(
    private val isAllBlocked: IsAllBlocked,
    private val isAllBlockedIncludingPauseAd: IsAllBlockedIncludingPauseAd,
    private val isItgMuted: IsITGMuted
) :
    SimpleUseCase<PrepareActivity.Param, ActivityPrepareResult>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): ActivityPrepareResult {

        return try {
            val activity = parameters.iActivity
            val interactionOptions = parameters.interactionOptions

            if(LibraryModule.enableLogs) {
                Logger.d(
                    javaClass.simpleName,
                    "prepare activity, activityType=${activity.activityType},interactionOptions=$interactionOptions"
                )
            }
            // Pause-ad interactions use the wider blocked check, and all other interactions use
            // the plain one.
            val isBlockedCh = if (interactionOptions.isPauseAd()) {
                isAllBlockedIncludingPauseAd.invoke(Unit)
            } else {
                isAllBlocked.invoke(Unit)
            }

            // The muted state is read even when the channel is already blocked, because both
            // values feed the single decision below.
            val isMuted = isItgMuted.invoke(Unit)

            // Blocked takes precedence over muted: when both are true the result is 32 with "ITG
            // blocked", and muted alone gives 33 with "ITG muted".
            if (isBlockedCh || isMuted) {
                // inner result codes: 32 = blocked, 33 = muted
                return ActivityPrepareResult.createDenied(
                    if (isBlockedCh) {
                        32
                    } else {
                        33
                    },
                    if (isBlockedCh) {
                        "ITG blocked"
                    } else {
                        "ITG muted"
                    }
                )
            }

            return ActivityPrepareResult.createGranted()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            // The message is "error " followed by the exception message, and a null message is
            // printed as "null".
            ActivityPrepareResult.createDenied(41, "error ${e.message}")
        }
    }

    data class Param(val iActivity: IActivity, val interactionOptions: InteractionOptions)
}
