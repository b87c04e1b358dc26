/*
 * Fetches a page-view report map from KsCoreManager and fills it with this view model's page-view
 * and page parameters. On the IO dispatcher it then sends the map and afterwards reports pending
 * events, passing on the ads-state reset flag.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoreViewModel.sendPvReport(
    timeStamp: Long,
    isRefreshed: Boolean,
    isCommercial: Boolean,
    isInterstitial: Boolean,
    shouldResetAdsState: Boolean
) {
    val reportMap = KsCoreManager.prepareReport(EventType.page_view, timeStamp)
    // An empty map from prepareReport means nothing is sent, and reportEvents is skipped as well.
    if (reportMap.isNotEmpty()) {
        setDomoPageViewParams(reportMap)
        setPageParams(reportMap, isRefreshed, isCommercial, isInterstitial)
        Log.d("checkReportPv", "reportPv: report")

        withContext(Dispatchers.IO) {
            // the page view is sent before the pending events are reported
            async { KsCoreManager.report(EventType.page_view, reportMap) }.await()
            reportEvents(shouldResetAdsState)
        }
    }
}
