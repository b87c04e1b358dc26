/*
 * Collects the view model's reportReadyFlow and calls the fragment's reportPv once for each true
 * value.
 */
package com.galvavio.mobile.ui.webView.controllers

class ReportReadyCollectionCoroutine(private val fragment: WebViewFragment) {
    suspend operator fun invoke() {
            ReportReadyFilterFlow(fragment.webViewViewModel.reportReadyFlow)
                .collect(ReportReadyCollector(fragment))
    }
}
