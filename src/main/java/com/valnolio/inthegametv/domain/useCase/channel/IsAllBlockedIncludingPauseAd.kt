/*
 * Reports the session setting that blocks everything including pause ads, read straight from the
 * session settings repository on each call.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class IsAllBlockedIncludingPauseAd(
    private val sessionSettingsRepository: SessionSettingsRepository
) : NotSuspendableUseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean {
        return sessionSettingsRepository.blockAllIncludingPauseAd
    }
}
