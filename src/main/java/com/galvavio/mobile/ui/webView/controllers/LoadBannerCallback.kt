/*
 * Reacts to a banner ad's load outcome by recording a measurement for it and then showing or
 * hiding the ad. Both callbacks run their work on the main thread in the fragment's lifecycle
 * scope. They update the fragment's domoAd record first, then set the ad view's alpha and the
 * visibility of the activity's ad container. A failure also passes the error message and code into
 * the record and collapses the container.
 */
package com.galvavio.mobile.ui.webView.controllers

import android.util.Pair
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.galvavio.mobile.ui.lobby.models.ads.AdType
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadBannerCallback(
    private val scope: LifecycleCoroutineScope,
    private val fragment: WebViewFragment,
    private val dfp: DFP,
    private val adId: String
) : AdLoadCallback<BannerAd> {
    override fun onAdLoaded(bannerAd: BannerAd) {
        // Main.immediate runs at once when already on the main thread, and the lifecycle scope
        // drops the work once the fragment's lifecycle is destroyed.
        scope.launch(Dispatchers.Main.immediate) {
            // With no current domoAd nothing is recorded, but the ad is still shown below.
            fragment.domoAd?.let {
                // If the view model says the report was already sent, the result is reported at
                // once; otherwise a freshly built record replaces domoAd and is queued in
                // eventsListLocal as an ads event.
                when ((fragment.webViewViewModel.webViewReports.value).reportSent) {
                    true -> {
                        fragment.adDomoReportManager.report(AdType.BANNER, it,
                            bannerAd.responseInfo, dfp.iu, adId, null, null)
                    }
                    else -> {
                        fragment.domoAd = fragment.adDomoReportManager.buildDomoAd(it,
                            bannerAd.responseInfo, dfp.iu, adId, null, null)
                        fragment.eventsListLocal.add(Pair(EventType.ads, fragment.domoAd))
                    }
                }
            }
            val ad = fragment.adView
            ad?.alpha = 1F
            fragment.mainActivity?.adContainer?.visibility = View.VISIBLE
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        scope.launch(Dispatchers.Main.immediate) {
            fragment.domoAd?.let {
                when ((fragment.webViewViewModel.webViewReports.value).reportSent) {
                    true -> {
                        fragment.adDomoReportManager.report(AdType.BANNER, it,
                            loadAdError.responseInfo, dfp.iu, adId, loadAdError.message, loadAdError.code.toString())
                    }
                    else -> {
                        fragment.domoAd = fragment.adDomoReportManager.buildDomoAd(it,
                            loadAdError.responseInfo, dfp.iu, adId, loadAdError.message, loadAdError.code.toString())
                        fragment.eventsListLocal.add(Pair(EventType.ads, fragment.domoAd))
                    }
                }
            }
            // Zero alpha leaves the view transparent, while GONE on the container also removes it
            // from layout.
            fragment.adView?.alpha = 0F
            fragment.mainActivity?.adContainer?.visibility = View.GONE
        }
    }
}
