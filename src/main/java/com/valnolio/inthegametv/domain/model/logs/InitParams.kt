/*
 * Carries the values passed at initialization as log content, which InitParamsLog wraps.
 */
package com.valnolio.inthegametv.domain.model.logs

import android.os.Bundle

/**
 * primaryChannel, virtualChannelsBeforeFiltering and libVersion are nullable but have no default,
 * so every caller must pass them, even as null.
 */
data class InitParams(
    val accountId: String,
    val channelSlug: String,
    val userBroadcasterForeignID: String? = null,
    val userInitialName: String? = null,
    val userInitialAvatarUrl: String? = null,
    val userEmail: String? = null,
    val userPhone: String? = null,
    val vars: Map<String, Any> = emptyMap(),
    val savedState: Bundle? = null,
    val primaryChannel: String?,
    val virtualChannelsBeforeFiltering: List<String>?,
    val virtualChannels: List<String>? = null,
    val libVersion: String?
) : ILogContent
