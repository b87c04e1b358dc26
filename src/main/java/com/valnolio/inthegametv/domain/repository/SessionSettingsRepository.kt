/*
 * Holds session switches for blocking everything, optionally including pause ads, plus a mutable
 * mute flag.
 */
package com.valnolio.inthegametv.domain.repository

interface SessionSettingsRepository {
    fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean)
    /**
     * Read-only here; both blocking flags change only through setBlockAll.
     */
    val blockAll: Boolean
    val blockAllIncludingPauseAd: Boolean

    var isITGMuted: Boolean
}
