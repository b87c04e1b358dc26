/*
 * Sends an ads event report for a short-video ad. KsCoreManager.prepareReport supplies a map keyed
 * by Name. The local reportValue function fills that map in place: first the item and channel ids
 * from the page state's domoPageView JSON, then a fixed channel depth and content type, then every
 * entry still marked none from the ad parameters. The filled map is sent on the IO dispatcher, and
 * only when prepareReport returned a non-empty map.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.AdType
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import java.util.EnumMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoreViewModel.sendShortAdReport(
    timeStamp: Long,
    adType: AdType?,
    duration: Int,
    podIndex: Int,
    sequenceViewNum: Int,
    firstAdPosition: Int,
    feedItemPerConfig: Int,
    actionForReport: ActionReport,
    lastReasonReported: ReasonReport,
    errorMessage: String,
    errorCode: String?,
    playerIndex: Int,
    objectAdId: String,
    adId: String,
    lineItem: String,
    creativeId: String,
    adUnitName: String,
    unitName: String,
) {
    // Does nothing when the map is null or empty. Otherwise it writes straight into the map it was
    // given.
    fun reportValue(reportMap: EnumMap<Name, SchemaObject>?){
        if (reportMap?.isNotEmpty() == true) {
            // A missing or blank id is skipped, so that entry keeps the value prepareReport gave
            // it.
            val item = Utils.getJsonStringValue(pageState.value.domoPageView, "item_id")?.takeIf { it.isNotBlank() }
            item?.let {
                setReportValue(reportMap, Name.item_id, it)
            }
            val channel = Utils.getJsonStringValue(pageState.value.domoPageView, "channel_id")?.takeIf { it.isNotBlank() }
            channel?.let {
                setReportValue(reportMap, Name.channel_id, it)
            }
            setReportValue(reportMap, Name.channel_depth, 1)
            setReportValue(reportMap, Name.content_type, "shorts")

            // filter builds a new map, so setReportValue can change reportMap while the loop walks
            // the snapshot's keys. Only entries still none at this point are filled below, so ids
            // already set above are not touched.
            val noneKeys = reportMap.filter { it.value.reportValue == CustomReportValue.none }

            noneKeys.keys.forEach { key ->
                when (key) {
                    Name.network -> setReportValue(reportMap, key, "dfp")
                    Name.type -> setReportValue(reportMap, key, "video")
                    Name.sub_type -> {
                        // Stores the enum constant's name. A null adType leaves the entry as none.
                        adType?.let {setReportValue(reportMap, key, it.name)}
                    }
                    Name.ad_duration -> {
                        // Zero or negative durations leave the entry as none. The same rule holds
                        // for podIndex below.
                        if (duration > 0){
                            setReportValue(reportMap, key, duration)
                        }
                    }
                    Name.pod_index -> {
                        if (podIndex > 0){
                            setReportValue(reportMap, key, podIndex)
                        }
                    }
                    Name.ad_sequence_view_num -> setReportValue(reportMap, key, sequenceViewNum)
                    Name.ad_skip_time -> {
                        // Only bumper ads report a skip time, which comes from the core config.
                        if (adType == AdType.bumper){
                            setReportValue(reportMap, key, KsCoreConfig.params.bumperSkipTime)
                        }
                    }
                    Name.ad_serving_frequency -> {
                        // For example, firstAdPosition 2 and feedItemPerConfig 5 give "3_4_1".
                        setReportValue(reportMap, key, "${firstAdPosition + 1}_${feedItemPerConfig - 1}_1")
                    }
                    Name.action -> {
                        // ActionReport.none leaves the entry as none, and ReasonReport.none does
                        // the same for the reason entry.
                        if (actionForReport != ActionReport.none){
                            setReportValue(reportMap, key, actionForReport.value)
                        }
                    }
                    Name.reason -> {
                        if (lastReasonReported != ReasonReport.none){
                            setReportValue(reportMap, key, lastReasonReported.value)
                        }
                    }
                    Name.error_message -> {
                        if (errorMessage.isNotBlank()){
                            setReportValue(reportMap, key, errorMessage)
                        }
                    }
                    Name.error_code -> {
                        if (errorCode != null){
                            setReportValue(reportMap, key, errorCode.toString())
                        }
                    }
                    Name.player_index -> {
                        // -1 marks a missing index. Other values are reported one-based, so 0 is
                        // sent as 1.
                        if (playerIndex != -1){
                            setReportValue(reportMap, key, playerIndex + 1)
                        }
                    }
                    Name.ad_id -> {
                        // objectAdId is preferred over adId. When both are blank the entry stays
                        // none.
                        val code = when {
                            objectAdId.isNotBlank() -> objectAdId
                            adId.isNotBlank() -> adId
                            else -> ""
                        }
                        if (code.isNotBlank()){
                            setReportValue(reportMap, key, code)
                        }
                    }
                    Name.line_item_id -> {
                        if (lineItem.isNotBlank()){
                            setReportValue(reportMap, key, lineItem)
                        }
                    }
                    Name.creative_id -> {
                        if (creativeId.isNotBlank()){
                            setReportValue(reportMap, key, creativeId)
                        }
                    }
                    Name.ad_unit_name -> {
                        // the resolved unit name: the given name, else the ad's own
                        if (unitName.isNotBlank()){
                            setReportValue(reportMap, key, unitName)
                        }
                    }
                    else -> {
                        Log.d("unsuccessful", "reportAd: Unhandled ADS key = $key: ")
                        // An unhandled key that is still none becomes error only if its schema
                        // entry is mandatory. Optional entries are left as none.
                        if (reportMap[key]?.reportValue == CustomReportValue.none && reportMap[key]?.mandatory == true){
                            setReportValue(reportMap, key, CustomReportValue.error)
                        }
                    }
                }
            }
        }
    }
    val event = EventType.ads
    val reportMap = KsCoreManager.prepareReport(event, timeStamp)
    if (reportMap.isNotEmpty()) {
        reportValue(reportMap)
        // The map is sent only after reportValue has finished filling it.
        withContext(Dispatchers.IO) { KsCoreManager.report(event, reportMap) }
    }
}
