/*
 * Builds ad-event JSON and sends it through a CoreViewModel. Interstitial events are reported at
 * once. Banner events are reported only after the view model's ads-report state shows ads or page
 * view ready; until then they are queued with addDomoAd.
 */
package com.galvavio.mobile.ui.lobby.models.ads

import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import org.json.JSONObject

class AdDomoReportManager(
    private val coreViewModel: CoreViewModel
) {

    /**
     * The report is built and routed in one step, and any exception is logged rather than thrown
     * to the caller.
     */
    fun report(
        adType: AdType,
        baseDomoAd: JSONObject,
        responseInfo: ResponseInfo?,
        iu: String,
        adId: String,
        errorMessage: String? = null,
        errorCode: String? = null

    ) {
        try {
            val domoAd = buildDomoAd(
                baseDomoAd,
                responseInfo,
                iu,
                adId,
                errorMessage,
                errorCode
            )
            if (adType == AdType.INTERSTITIAL) {
                coreViewModel.reportDisplayAds(domoAd)
            } else {
                val adsReportState = coreViewModel.coreAdsReportState.value
                // A null state counts as not ready, so the event is queued.
                if (adsReportState?.adsReady == true || adsReportState?.pageViewReady == true) {
                    coreViewModel.reportDisplayAds(domoAd)
                } else {
                    coreViewModel.addDomoAd(domoAd)
                }
            }
        } catch (e: Exception) {
            Log.e("AdDomo", "Failed reporting ad event", e)
        }
    }

    fun buildDomoAd(
        baseDomoAd: JSONObject,
        responseInfo: ResponseInfo?,
        iu: String,
        adId: String,
        errorMessage: String? = null,
        errorCode: String? = null
    ): JSONObject {
        // Serializing and reparsing copies baseDomoAd, so the caller's object is not changed by
        // the puts.
        return (baseDomoAd.toString() ).let { json ->
            JSONObject(json).apply {
                val extras = responseInfo?.responseExtras

                // With no response info, or with the key missing from the extras, put gets null,
                // and org.json then leaves the key out.
                put("line_item_id", extras?.getString("line_item_id"))
                put("creative_id", extras?.getString("creative_id"))
                put("ad_id", adId)
                put("ad_unit_name", iu)
                // The error fields are added only when given, so success events carry no error
                // keys.
                if (errorMessage != null) {
                    put("error_message", errorMessage)
                }
                if (errorCode != null) {
                    put("error_code", errorCode)
                }
            }
        }
    }

}
