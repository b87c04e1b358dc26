/*
 * Reports whether the session settings mark ITG as muted, returning the repository flag as it
 * stands at each call.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class IsITGMuted(
    private val sessionSettingsRepository: SessionSettingsRepository
) : NotSuspendableUseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean {
        return sessionSettingsRepository.isITGMuted
    }
}
