package com.jalnovan.kscore.feed.viewmodel

import android.content.Context

import com.jalnovan.kscore.helpers.Utils

import kotlinx.coroutines.flow.firstOrNull

/**
 * Transitions the json string to list of feed items for the recycle view datasource
 */
internal suspend fun BaseFeedViewModel.playFeedItems(feedItems: String, context: Context) {
    // Parse the JSON array of items
    var feedItemList = Utils.toFeedList(feedItems)
    // An empty parse submits nothing, so the previous feed state stays.
    if(feedItemList.isEmpty())
        return

    // If history filter mode is on and we have some history filter days show latest item anyway. Otherwise just display the feed.
    val useHistoryFilter = Utils.getFilterHistoryMode(context) && feedPage.historyFilterDays > 0
    if (!useHistoryFilter) {
        submitFeedState(feedItemList)
        return
    }

    // If there are no filtered items fallback to the whole list
    val filteredItemsList = feedLocalRepo.getFilteredFeedItemsByDate(feedPage.historyFilterDays).firstOrNull() ?: run {
        submitFeedState(feedItemList)
        return
    }
    // Keep the first item and drop the rest that already appear in the filtered history; fall back to the whole list on failure
    val finalList = try {
        // The first item is always kept, even if it is already in history. For example, [A,B,C]
        // with history {A,B} gives [A,C].
        listOf(feedItemList.first()) + (feedItemList.drop(1).filter { newItem ->
            !filteredItemsList.map { filteredItem -> filteredItem.vcmId }.contains(newItem.vcmId)
        })
    } catch (ex: Exception) {
        feedItemList
    }
    submitFeedState(finalList)
}
