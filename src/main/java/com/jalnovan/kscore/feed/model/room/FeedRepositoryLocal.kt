/*
 * Wraps FeedDao so that callers get savedDate stamping and cutoffs measured in days instead of raw
 * milliseconds.
 */
package com.jalnovan.kscore.feed.model.room

import com.jalnovan.kscore.feed.model.FeedItem
import kotlinx.coroutines.flow.Flow

class FeedRepositoryLocal(
    private val dao: FeedDao
) {
    val localFeedItems: Flow<List<FeedItem>> = dao.feedItems

    suspend fun upsert(feedItem: FeedItem) {
        // Stamping savedDate with the current time moves a re-saved item to the end of the
        // savedDate-ordered lists and restarts its pruning age.
        dao.upsertFeedItem(feedItem.copy(savedDate = System.currentTimeMillis()))
    }
    suspend fun deleteOldEntries() { dao.deleteOldEntries() }
    fun getFilteredFeedItemsByDate(filterDays: Int): Flow<List<FeedItem>> {
        // 24L makes the product a Long, so 30 days gives 2,592,000,000 ms without overflowing Int.
        val filterTimeMillis = System.currentTimeMillis() - (filterDays * 24L * 60 * 60 * 1000)
        return dao.getFilteredFeedItems(filterTimeMillis)
    }
}
