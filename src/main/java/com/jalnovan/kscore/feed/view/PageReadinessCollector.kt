/*
 * Maps each page readiness value to an action: ready shows the page when isAfterInterstitial
 * holds, empty reloads, and other values do nothing.
 */
package com.jalnovan.kscore.feed.view

import androidx.lifecycle.lifecycleScope

import com.jalnovan.kscore.helpers.PageReadiness

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PageReadinessCollector(private val fragment: BaseFeedFragment) : FlowCollector<PageReadiness> {
    override suspend fun emit(value: PageReadiness) {
        when (value) {
            PageReadiness.ready -> {
                if (fragment.isAfterInterstitial()) {
                    fragment.showPage()
                }
            }

            PageReadiness.empty -> {
                // Launched separately so emit returns at once and the flow keeps being collected
                // during the fetch.
                fragment.lifecycleScope.launch {
                    fragment.handleEmptyPage()
                }
            }

            else -> {}
        }
    }
}
