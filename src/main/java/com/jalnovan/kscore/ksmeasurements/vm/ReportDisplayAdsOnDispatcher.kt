/*
 * Builds an ads measurement report from an ad's JSON payload and sends it. sendDisplayAds first
 * gets a schema map keyed by Name from KsCoreManager.prepareReport, and stops if that map is
 * empty. On the Default dispatcher it then adds page-view params, marks channel and item as errors
 * for interstitials, and copies JSON fields into each entry whose reportValue is still
 * CustomReportValue.none. Keys with no JSON mapping become errors only when they are mandatory and
 * still unset. The filled map then goes to KsCoreManager.report on the IO dispatcher.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun CoreViewModel.sendDisplayAds(
    isInterstitialAd: Boolean, domoAdJson: JSONObject,
) {
    var ksAdMap = KsCoreManager.prepareReport(
        EventType.ads,
        System.currentTimeMillis(),
        isInterstitialAd
    )
    // An empty map ends the call without sending any report.
    if (ksAdMap.isEmpty()) return
    else {
        withContext(Dispatchers.Default) {
            //set domo page view params
            setDomoPageViewParams(ksAdMap)
            // These error values are set before the none-only filter below, so channel_id and
            // item_id are kept out of the JSON-copy loop for interstitials.
            if (isInterstitialAd) {
                ksAdMap.setReportValue(Name.channel_id,
                    (CustomReportValue.error))
                ksAdMap.setReportValue(Name.item_id, CustomReportValue.error)
            }
            //very shallow cloning of the map (references for the value), keeping only entries not yet reported
            val clonedKsAdSchemaObjectMap: Map<Name, SchemaObject> =
                ksAdMap.filter { it.value.reportValue == CustomReportValue.none }
            // Each handled key reads the JSON field of the same name. A blank string from
            // Utils.getJsonStringValue leaves the entry untouched, so it stays none; for example,
            // an empty "creative_id" leaves creative_id unset.
            for (key in clonedKsAdSchemaObjectMap.keys) {
                when (key) {
                    Name.ad_id -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "ad_id")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.ad_unit_name -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "ad_unit_name")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.line_item_id -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "line_item_id")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.creative_advertiser_id -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "creative_advertiser_id")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.creative_id -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "creative_id")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    // The network is always reported as the fixed value "dfp", whatever the JSON
                    // holds.
                    Name.network -> {
                        val network = "dfp"
                        ksAdMap.setReportValue(key, network)

                    }
                    Name.type -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "type")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.sub_type -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "sub_type")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.error_message -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "error_message")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.error_code -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "error_code")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key, str)
                    }
                    Name.action -> {
                        val str = Utils.getJsonStringValue(domoAdJson, "action")
                        if (str.isNotBlank())
                            ksAdMap.setReportValue(key,
                                str)
                    }
                    Name.ad_sequence_view_num -> {
                        // Unlike the string fields, this value is always written: a missing or
                        // non-numeric "ad_sequence_view_num" becomes 0 through optInt.
                        val str = domoAdJson.optInt("ad_sequence_view_num", 0)
                        ksAdMap.setReportValue(key,
                            str)
                    }
                    else -> {
                        Log.d("unsuccessful",
                            "reportAd: Unhandled ADS key = $key: ")
                        // The current value is read again, and only mandatory entries still at
                        // none are forced to error; optional unhandled keys stay none.
                        if (ksAdMap[key]?.reportValue == CustomReportValue.none && ksAdMap[key]?.mandatory == true) {
                            ksAdMap.setReportValue(key, CustomReportValue.error)
                        }

                    }
                }
            }
            // The report runs on the IO dispatcher nested inside the Default block, so
            // sendDisplayAds returns only after KsCoreManager.report has finished.
            withContext(Dispatchers.IO) {
                KsCoreManager.report(EventType.ads, ksAdMap)
            }
        }
    }
}
