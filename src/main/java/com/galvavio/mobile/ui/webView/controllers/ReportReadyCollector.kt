/*
 * Calls the fragment's reportPv on every emission and ignores the emitted value itself.
 */
package com.galvavio.mobile.ui.webView.controllers

import kotlinx.coroutines.flow.FlowCollector

class ReportReadyCollector(private val fragment: WebViewFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.reportPv()
    }
}
