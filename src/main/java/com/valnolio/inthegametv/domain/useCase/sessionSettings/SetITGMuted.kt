/*
 * Assigns the mute flag to the session settings repository's isITGMuted property and passes
 * Dispatchers.IO to the SimpleUseCase base.
 */
package com.valnolio.inthegametv.domain.useCase.sessionSettings

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.Dispatchers

/*
    Sets whether muted ITG
 */
internal class SetITGMuted(
    private val sessionSettingsRepository: SessionSettingsRepository
) : SimpleUseCase<SetITGMuted.Param, Unit>(
    Dispatchers.IO
) {

    override suspend fun execute(parameters: Param) {
        // Any exception from the assignment is caught here and printed only when
        // LibraryModule.enableLogs is set. Callers receive Unit whether or not the write threw.
        try {
            sessionSettingsRepository.isITGMuted = parameters.itgMuted
        } catch (
            @Suppress("SwallowedException") exception: Exception
        ) {
            if (LibraryModule.enableLogs) exception.printStackTrace()
        }
    }

    data class Param(val itgMuted: Boolean)
}
