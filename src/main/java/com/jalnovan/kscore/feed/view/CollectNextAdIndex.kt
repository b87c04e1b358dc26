package com.jalnovan.kscore.feed.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The collections kept while the fragment is started: the next ad slot.
 */
fun BaseFeedFragment.collectWhileStarted(scope: CoroutineScope) {
    scope.launch { collectNextAdIndex() }
}

suspend fun BaseFeedFragment.collectNextAdIndex() {
    // collectLatest cancels an unfinished check when a newer index arrives.
    viewModel.nextAdIndex.collectLatest { index ->
        checkAdPreload(index)
    }
}
