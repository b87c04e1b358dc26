/*
 * On an empty page, resets readiness, fetches a page, and handles the response only while still
 * added.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log

suspend fun BaseFeedFragment.handleEmptyPage() {
    Log.d("checkNoPage", "pageReadiness: empty")
    viewModel.resetReady()
    val response = viewModel.getFeedPageWithResponse(false)
    if (isAdded) handleNetworkResponse(response)
}
