package com.jalnovan.kscore.feed.view

suspend fun BaseFeedFragment.collectPageReadiness() {
    // Suspends until the flow completes or this coroutine is cancelled.
    viewModel.pageReadiness.collect(PageReadinessCollector(this))
}
