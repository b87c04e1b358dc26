/*
 * A static banner-ad entry in the feed that wraps a BannerAd as a BaseFeedItem, with mutable
 * fields for scrolling, the last reason and action reported, a view count and a player slot.
 */
package com.jalnovan.kscore.feed.model

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

/**
 * vcmId defaults to a name built from index, so index 3 gives "static_ad_at_index_3" and two ads
 * with the same index get the same vcmId.
 */
data class StaticAdFeedItem(
    val ad: BannerAd,
    val index: Int = 0,
    var canScroll: Boolean = true,
    var lastReasonReported: ReasonReport = ReasonReport.none,
    var lastActionReported: ActionReport = ActionReport.none,
    var sequenceViewNum: Int = 0,
    override val vcmId: String = "static_ad_at_index_$index",
    var playerIndex: Int = -1,
    val adId: String = "",
    val adUnitName: String = ""
) : BaseFeedItem()
