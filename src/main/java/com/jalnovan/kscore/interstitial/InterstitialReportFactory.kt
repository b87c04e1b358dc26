/*
 * Builds JSON report objects for interstitial events. Each report starts from the object returned
 * by KsCoreManager.getFabricatedAdType("MAAVARON") and is marked as an interstitial. One overload
 * adds line item and creative ids read from a delivered ad's response extras; the other adds
 * action and error fields from ReportValues.
 */
package com.jalnovan.kscore.interstitial

import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.ReportValues
import org.json.JSONObject

object InterstitialReportFactory {
    fun getReport(ad: InterstitialAd?, reportValues: ReportValues): JSONObject {
        val adId = reportValues.adId
        val adUnitName = reportValues.adUnitName
        // With a null ad, response info or extras, or a missing key, both ids become empty
        // strings.
        val lineItemId = ad?.responseInfo?.responseExtras?.getString("line_item_id") ?: ""
        val creativeId = ad?.responseInfo?.responseExtras?.getString("creative_id") ?: ""
        return KsCoreManager.getFabricatedAdType("MAAVARON").apply {
            put("is_interstitial_ad", true)
            put("ad_id", adId)
            put("ad_unit_name", adUnitName)
            put("line_item_id", lineItemId)
            put("creative_id", creativeId)
        }
    }

    fun getReport(reportValues: ReportValues): JSONObject {
        return KsCoreManager.getFabricatedAdType("MAAVARON").apply {
            put("is_interstitial_ad", true)
            put("ad_id", reportValues.adId)
            put("ad_unit_name", reportValues.adUnitName)
            // The action is written as its value property, next to the error message and code
            // taken from the failed load or show.
            put("action", reportValues.action.value)
            put("error_message", reportValues.errorMessage)
            put("error_code", reportValues.errorCode)
        }
    }
}
