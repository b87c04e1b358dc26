/*
 * Each collect call collects the source again through ReportReadyFilterCollector, so callers
 * receive only the source's true values.
 */
package com.galvavio.mobile.ui.webView.controllers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReportReadyFilterFlow(private val flow: Flow<Boolean>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ReportReadyFilterCollector(collector))
    }
}
