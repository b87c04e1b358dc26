package com.jalnovan.kscore.feed.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The collections kept while the fragment is created: page readiness.
 */
fun BaseFeedFragment.collectWhileCreated(scope: CoroutineScope) {
    scope.launch { collectPageReadiness() }
}

suspend fun BaseFeedFragment.collectPageReadiness() {
    // Suspends until the flow completes or this coroutine is cancelled.
    viewModel.pageReadiness.collect(PageReadinessCollector(this))
}
