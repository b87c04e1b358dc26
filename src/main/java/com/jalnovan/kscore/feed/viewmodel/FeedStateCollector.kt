package com.jalnovan.kscore.feed.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that processes FeedState emissions, updating reactions on the IO dispatcher and submitting the list on the main thread
 */
internal class FeedStateCollector(
    private val viewModel: BaseFeedViewModel
): FlowCollector<BaseFeedViewModel.FeedState> {
    override suspend fun emit(feedState: BaseFeedViewModel.FeedState) {
        // An empty emission is dropped, so this collector never submits an empty list and the
        // current list stays shown.
        if (feedState.items.isEmpty())
            return

        val updatedList = withContext(Dispatchers.IO) {
            viewModel.updateReactionToItems(feedState.items)
        }
        // The list is submitted on the main thread, after the reaction update has finished on IO.
        withContext(Dispatchers.Main) {
            viewModel.submitList(updatedList, feedState.listChangeListener)
        }
    }
}
