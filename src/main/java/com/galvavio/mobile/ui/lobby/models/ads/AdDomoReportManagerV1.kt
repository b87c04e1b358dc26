/*
 * Builds the same ad-event JSON as the view-model reporter, but reaches its collaborators through
 * three injected functions. The readiness state is fetched again on every report. Interstitials go
 * straight to reportDisplayAds. Other types go there only when ads or page view are ready, and are
 * otherwise passed to addDomoAd.
 */
package com.galvavio.mobile.ui.lobby.models.ads

import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo
import com.jalnovan.kscore.ksmeasurements.vm.CoreAdsReportState
import org.json.JSONObject

class AdDomoReportManagerV1(
    private val reportDisplayAds: (JSONObject) -> Unit,
    private val addDomoAd: (JSONObject) -> Unit,
    private val getAdsReportState: () -> CoreAdsReportState?,
) {

    /**
     * Any exception while building or sending is caught and logged under the AdDomo tag.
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
                reportDisplayAds(domoAd)
            } else {
                // A null state, or neither flag true, sends the event to addDomoAd.
                val adsReportState = getAdsReportState()
                if (adsReportState?.adsReady == true || adsReportState?.pageViewReady == true) {
                    reportDisplayAds(domoAd)
                } else {
                    addDomoAd(domoAd)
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
        // The string round trip gives a separate copy, so the base JSON can be reused across
        // calls.
        return (baseDomoAd.toString() ).let { json ->
            JSONObject(json).apply {
                val extras = responseInfo?.responseExtras

                // A null extras value makes put drop the key instead of storing it.
                put("line_item_id", extras?.getString("line_item_id"))
                put("creative_id", extras?.getString("creative_id"))
                put("ad_id", adId)
                put("ad_unit_name", iu)
                // Error fields appear only when provided.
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
