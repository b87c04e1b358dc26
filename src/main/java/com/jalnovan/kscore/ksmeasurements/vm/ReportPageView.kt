/*
 * Sends a prepared page-view map through KsCoreManager.report, then suspends for 50 ms, so
 * back-to-back page views reported from one coroutine are spaced at least that far apart.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject

import java.util.EnumMap

import kotlinx.coroutines.delay

suspend fun CoreViewModel.reportPageView(reportedPageViewMap: EnumMap<Name, SchemaObject>) {
    KsCoreManager.report(EventType.page_view, reportedPageViewMap)
    // short pause after each page view report
    delay(50)
}
