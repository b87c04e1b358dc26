/*
 * Turns a click payload into a click report: it starts from the prepared parameter map, fills each
 * recognised key from the JSON, then resolves entries still unset before sending.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import org.json.JSONObject

internal suspend fun postClickReport(now: Long, domoClick: JSONObject) {
    val reportParamsMap = KsCoreManager.prepareReport(EventType.click, now)
    // An empty map from prepareReport means nothing is built or sent.
    if (reportParamsMap.isNotEmpty()) {

        for (key in domoClick.keys()) {
            // Keys that match no Name constant become undefined and are skipped.
            val enumKey = try {
                Name.valueOf(key)
            } catch (e: Exception) {
                Log.d("KsCoreTag", "ERROR!! no enum for $key")
                Name.undefined
            }
            when (enumKey) {
                Name.undefined -> {
                    // continue
                }

                Name.clicked_item_url -> {
                    // The clicked URL is read as a string and passed through Utils.encodeOnce
                    // before it is stored.
                    val value = domoClick.optString(enumKey.name)
                    SchemaMapFactory.setReportValue(reportParamsMap, enumKey, Utils.encodeOnce(value))
                }

                else -> {
                    // Other values are stored with their JSON type unchanged.
                    val value = domoClick.get(enumKey.name)
                    SchemaMapFactory.setReportValue(reportParamsMap, enumKey, value)
                }
            }
        }
        // These are entries still marked none after the JSON pass: click_id gets a generated id,
        // other mandatory entries are marked error, and optional ones stay none.
        val none_mandatory = reportParamsMap.filter { it.value.reportValue == CustomReportValue.none }
        none_mandatory.forEach { (enum, schemaObject: SchemaObject) ->
            when (enum) {
                Name.click_id -> SchemaMapFactory.setReportValue(reportParamsMap, enum, KsCoreManager.generateClickId())
                else -> {
                    Log.d("unsuccessful", "reportClick: Unhandled CLICK key = $enum: ")
                    if (schemaObject.mandatory) {
                        SchemaMapFactory.setReportValue(reportParamsMap, enum, CustomReportValue.error)
                    }
                }
            }
        }

        Log.i(
            "Report_Click",
            "item_id = ${reportParamsMap[Name.item_id]?.reportValue} , clicked_item_id = ${reportParamsMap[Name.clicked_item_id]?.reportValue}"
        )
        // Sends the completed map, including any error markers, as a click event.
        KsCoreManager.report(EventType.click, reportParamsMap)
    }
}
