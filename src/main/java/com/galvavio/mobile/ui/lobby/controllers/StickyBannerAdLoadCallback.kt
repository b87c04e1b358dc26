/*
 * Handles the result of loading a sticky banner ad. On success it sizes the fragment's ad
 * container by banner kind, shows the sticky wrapper and flags the banner ready so the fragment
 * can reveal it. It then reports the load and adds the ad's JSON as a page component. On failure
 * it removes the banner and reports the error message and code with the same identifiers. Both
 * callbacks switch to the main dispatcher inside the given lifecycle scope, so view changes happen
 * on the UI thread.
 */
package com.galvavio.mobile.ui.lobby.controllers

import android.util.TypedValue
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.models.ads.AdType
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class StickyBannerAdLoadCallback(
    private val scope: LifecycleCoroutineScope,
    private val fragment: HomePageFragment,
    private val domoAd: JSONObject,
    private val adUnitId: String,
    private val adId: String
) : AdLoadCallback<BannerAd> {

    override fun onAdLoaded(bannerAd: BannerAd) {
        scope.launch(Dispatchers.Main.immediate) {
            // Heights differ by banner kind. An ad size whose text contains "mb" gets 74 dp and 4
            // dp of top padding, and any other size gets 64 dp with no padding.
            val heightInDp = if (bannerAd.adSize.toString().contains("mb")) {
                val mediumBannerHeight = 74
                fragment.binding.hpAdContainer.setPadding(0, Utils.dpToPx(fragment.adView!!.context, 4), 0, 0)
                mediumBannerHeight
            } else {
                fragment.binding.hpAdContainer.setPadding(0, 0, 0, 0)
                64
            }

            // Converts dp to pixels with the container's display metrics, so 64 dp at density 2.0
            // gives 128 px.
            val heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightInDp.toFloat(),
                fragment.binding.hpAdContainer.resources.displayMetrics
            ).toInt()

            // Apply the calculated height to the ad container and show the sticky wrapper
            fragment.binding.hpAdContainer.layoutParams.height = heightInPx
            // Assigning the same params back triggers a layout request, so the changed height
            // takes effect.
            fragment.binding.hpAdContainer.layoutParams = fragment.binding.hpAdContainer.layoutParams
            fragment.binding.stickyBannerContainer.visibility = View.VISIBLE

            fragment.stickyBannerAdReady = true
            fragment.maybeRevealStickyBanner()
            fragment.adDomoReportManager?.report(
                AdType.BANNER,
                domoAd,
                bannerAd.responseInfo,
                adUnitId,
                adId,
                null,
                null
            )
            fragment.coreViewModel.addDomoPageComponent(domoAd)
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        scope.launch(Dispatchers.Main.immediate) {
            fragment.removeStickyBanner()
            try {
                fragment.adDomoReportManager?.report(
                    AdType.BANNER,
                    domoAd,
                    loadAdError.responseInfo,
                    adUnitId,
                    adId,
                    loadAdError.message,
                    loadAdError.code.toString()
                )
                fragment.coreViewModel.addDomoPageComponent(domoAd)
            } catch (_: Exception) {
                // no-op
            }
        }
    }
}
