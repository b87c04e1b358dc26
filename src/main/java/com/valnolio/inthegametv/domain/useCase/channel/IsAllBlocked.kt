/*
 * Reads the session settings' blockAll flag synchronously and returns it unchanged; each call
 * reads the current value.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class IsAllBlocked(
    private val sessionSettingsRepository: SessionSettingsRepository
) : NotSuspendableUseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean {
        return sessionSettingsRepository.blockAll
    }
}
