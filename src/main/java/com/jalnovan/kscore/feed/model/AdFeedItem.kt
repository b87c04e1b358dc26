/*
 * Wraps a custom native ad as a feed item with mutable scroll, report and player state.
 */
package com.jalnovan.kscore.feed.model

import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

/**
 * vcmId defaults from index, so ads at different indexes get distinct ids.
 */
data class AdFeedItem(
    val ad: CustomNativeAd,
    val index: Int = 0,

    var canScroll: Boolean = true,
    var lastReasonReported: ReasonReport = ReasonReport.none,
    var lastActionReported: ActionReport = ActionReport.none,
    var sequenceViewNum: Int = 0,
    override val vcmId: String = "ad_at_index_$index",
    var playerIndex: Int = -1,
    val adId: String = "",
) : BaseFeedItem()
