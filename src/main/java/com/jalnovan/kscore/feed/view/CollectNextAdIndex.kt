package com.jalnovan.kscore.feed.view

import kotlinx.coroutines.flow.collectLatest

suspend fun BaseFeedFragment.collectNextAdIndex() {
    // collectLatest cancels an unfinished check when a newer index arrives.
    viewModel.nextAdIndex.collectLatest { index ->
        checkAdPreload(index)
    }
}
