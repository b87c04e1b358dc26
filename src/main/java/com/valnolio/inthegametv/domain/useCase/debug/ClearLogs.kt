/*
 * Asks the debug repository to clear its logs on the caller's thread; any exception the repository
 * throws reaches the caller as is.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class ClearLogs(
    private val debugRepository: DebugRepository
) : NotSuspendableUseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        debugRepository.clearLogs()
    }
}
