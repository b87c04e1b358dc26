/*
 * Turns a JSON object of report fields into a parameter map and sends it.
 * KsCoreManager.prepareReport supplies the map for the event type, and the map is passed to
 * setDomoPageViewParams before the JSON keys are applied. Empty entries are then handled: a click
 * id is generated for click_id, and mandatory fields are marked as errors. Finally the map goes to
 * KsCoreManager.report.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import org.json.JSONObject

/**
 * Builds a report of the given type from the JSON object and sends it.
 */
internal fun CoreViewModel.sendGenericReport(
    reportType: EventType,
    timeStamp: Long,
    jsonReportObject: JSONObject
) {
    val reportParameters = KsCoreManager.prepareReport(reportType, timeStamp)
    // An empty map means nothing is sent for this event type.
    if (reportParameters.isNotEmpty()) {
        setDomoPageViewParams(reportParameters)
        jsonReportObject.keys().forEach { propertyKey ->
            //fill report values from the JSON object
            val nameKey = try {
                // Keys that are not Name constants fall back to undefined and are skipped below.
                Name.valueOf(propertyKey)
            } catch (e: Exception) {
                Name.undefined
            }

            when (nameKey) {
                Name.undefined -> return@forEach
                // The clicked URL goes through Utils.encodeOnce, and optString turns the value
                // into a string even when it is not one.
                Name.clicked_item_url -> SchemaMapFactory.setReportValue(
                    reportParameters,
                    nameKey,
                    Utils.encodeOnce(jsonReportObject.optString(nameKey.name))
                )
                else -> SchemaMapFactory.setReportValue(
                    reportParameters,
                    nameKey,
                    jsonReportObject.get(nameKey.name)
                )
            }
        }

        // The copy lets the loop below update reportParameters without iterating over that same
        // map.
        val emptyFields =
            reportParameters.filter { it.value.reportValue == CustomReportValue.none }.toMap()

        emptyFields.keys.forEach { emptyPropertyKey ->
            when (emptyPropertyKey) {
                Name.click_id -> SchemaMapFactory.setReportValue(
                    reportParameters,
                    emptyPropertyKey,
                    KsCoreManager.generateClickId()
                )

                else -> {
                    Log.d(
                        "unsuccessful",
                        "reportClick: Unhandled CLICK key = $emptyPropertyKey: "
                    )

                    val emptySchemaObject = reportParameters[emptyPropertyKey]
                    // Only mandatory fields get the error marker, so optional empty fields keep
                    // the value none.
                    if (emptySchemaObject != null && emptySchemaObject.mandatory) {
                        SchemaMapFactory.setReportValue(
                            reportParameters,
                            emptyPropertyKey,
                            CustomReportValue.error
                        )
                    }
                }
            }
        }

        KsCoreManager.report(reportType, reportParameters)
    }
}
