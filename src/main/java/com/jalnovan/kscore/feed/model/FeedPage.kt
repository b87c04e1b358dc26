/*
 * Immutable feed page state where every field has a default, so FeedPage() is an empty page with a
 * 60-day history filter and random true.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.MakoCatDFP

data class FeedPage(
    val lastUpdate: String = "",
    val timestamp: Long = 0L,
    val shorts: List<FeedItem> = emptyList(),
    val headerLogo: String = "",
    val channelName: String = "",
    val channelVcmId: String = "",
    val historyFilterDays: Int = 60,
    val random: Boolean = true,
    val makoCatDFP: MakoCatDFP = MakoCatDFP(),
    val defaultAuthorLogo: String = "",
)
