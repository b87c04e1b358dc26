/*
 * Holds either a custom native ad or a banner ad, so a when over NextAdPayload can cover both
 * cases.
 */
package com.jalnovan.kscore.feed.model

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd

sealed class NextAdPayload {
    data class Native(val ad: CustomNativeAd) : NextAdPayload()
    data class AdManagerView(val ad: BannerAd) : NextAdPayload()
}
