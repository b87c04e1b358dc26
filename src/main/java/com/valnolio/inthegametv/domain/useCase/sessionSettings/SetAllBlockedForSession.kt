/*
 * Passes both flags from Param unchanged and synchronously to the session settings repository's
 * setBlockAll, with no dispatcher and no error handling here. What blocking covers is decided by
 * the repository.
 */
package com.valnolio.inthegametv.domain.useCase.sessionSettings

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

/*
    Blocks all the configurated actions and optionally, the pause ad action
 */
internal class SetAllBlockedForSession(
    private val sessionSettingsRepository: SessionSettingsRepository
) : NotSuspendableUseCase<SetAllBlockedForSession.Param, Unit>() {

    override fun execute(parameters: Param) {
        sessionSettingsRepository.setBlockAll(
            parameters.blockAll,
            parameters.includingPauseAd
        )
    }


    /**
     * includingPauseAd only widens the block when the repository acts on it together with
     * blockAll.
     */
    data class Param(
        val blockAll: Boolean,
        val includingPauseAd: Boolean
    )
}
