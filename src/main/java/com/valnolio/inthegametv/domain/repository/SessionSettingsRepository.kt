package com.valnolio.inthegametv.domain.repository

interface SessionSettingsRepository {
    /**
     * Both flags are set in one call but read back through separate getters.
     */
    fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean)
    fun getBlockAll(): Boolean
    fun getBlockAllIncludingPauseAd(): Boolean

    fun setITGMuted(muted: Boolean)
    fun isITGMuted(): Boolean
}
