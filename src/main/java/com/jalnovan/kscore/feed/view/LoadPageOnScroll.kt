/*
 * Fetches a feed page with flag false, handling it only while still added.
 */
package com.jalnovan.kscore.feed.view

suspend fun BaseFeedFragment.loadPageOnScroll() {
    val response = viewModel.getFeedPageWithResponse(false)
    if (isAdded) handleNetworkResponse(response)
}
