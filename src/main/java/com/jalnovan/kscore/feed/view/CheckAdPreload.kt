/*
 * Preloads an ad for a positive index only when no next ad is held or already loading.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log

suspend fun BaseFeedFragment.checkAdPreload(index: Int) {
    Log.d("checkAds", "*********** index = $index")
    if (viewModel.nextAd == null && !viewModel.isAdLoading && index > 0) {
        Log.d("checkAds", "*********** preload ad")
        preloadAd()
    }
}
