/*
 * Fetches a feed page with flag true, handling it only while still added.
 */
package com.jalnovan.kscore.feed.view

suspend fun BaseFeedFragment.loadPageOnViewCreated() {
    val response = viewModel.getFeedPageWithResponse(true)
    if (isAdded) handleNetworkResponse(response)
}
