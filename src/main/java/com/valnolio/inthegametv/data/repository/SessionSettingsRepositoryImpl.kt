/*
 * Keeps the session's ad-blocking flags in memory and stores the ITG mute flag through
 * ITGSettings. The two block flags sit in MutableStateFlows owned by this instance, so they start
 * false for each new instance and are not persisted. The mute property builds a new ITGSettings
 * from LibraryModule.applicationContext on every read and every write.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.ITGSettings
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow

class SessionSettingsRepositoryImpl : SessionSettingsRepository {
    private val blockAllState = MutableStateFlow(false)
    private val blockAllPauseAdState = MutableStateFlow(false)

    override val blockAll: Boolean
        get() = blockAllState.value

    /**
     * The pause-ad flag only matters while blockAll is set. For example, setBlockAll(false, true)
     * still reads false here.
     */
    override val blockAllIncludingPauseAd: Boolean
        get() = blockAllState.value && blockAllPauseAdState.value

    override fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean) {
        blockAllState.value = isBlocked
        blockAllPauseAdState.value = includingPauseAd
    }

    override var isITGMuted: Boolean
        get() {
            val settings = ITGSettings(LibraryModule.applicationContext)
            return settings.getMuteItg()
        }
        set(muted) {
            val settings = ITGSettings(LibraryModule.applicationContext)
            settings.setMuteItg(muted)
        }
}
