/*
 * Room DAO over feed_table that lets callers watch all rows or only rows saved since a cutoff,
 * both ordered oldest first by savedDate, and upsert, delete or prune rows.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.FeedItem
import kotlinx.coroutines.flow.Flow

@Dao
interface FeedDao {
    /**
     * Room re-emits this Flow whenever feed_table changes.
     */
    @get:Query("SELECT * FROM feed_table ORDER BY savedDate ASC")
    val feedItems: Flow<List<FeedItem>>

    @Upsert
    suspend fun upsertFeedItem(feedItem: FeedItem)

    @Delete
    suspend fun deleteItem(feedItem: FeedItem)

    /**
     * Rows whose savedDate equals afterInMillis are included.
     */
    @Transaction
    @Query("SELECT * FROM feed_table WHERE savedDate>=:afterInMillis ORDER BY savedDate ASC")
    fun getFilteredFeedItems(afterInMillis: Long): Flow<List<FeedItem>>

    /**
     * The default cutoff is worked out on each call as now minus feedHistoryInMillis. Only rows
     * strictly older are removed, and the return value is the number of rows deleted.
     */
    @Suppress("RedundantSuspendModifier")
    @Query("DELETE FROM feed_table WHERE savedDate<:beforeInMillis")
    suspend fun deleteOldEntries(
        beforeInMillis: Long = System.currentTimeMillis() - KsCoreConfig.params.feedHistoryInMillis
    ): Int
}
