/*
 * Wraps a downstream collector as a filtering stage, where a false value is dropped silently and
 * nothing is sent downstream.
 */
package com.galvavio.mobile.ui.webView.controllers

import kotlinx.coroutines.flow.FlowCollector

class ReportReadyFilterCollector(private val collector: FlowCollector<Boolean>): FlowCollector<Boolean> {
    // Passes on only true values.
    override suspend fun emit(value: Boolean) {
        if (value)
            collector.emit(value)
    }
}
