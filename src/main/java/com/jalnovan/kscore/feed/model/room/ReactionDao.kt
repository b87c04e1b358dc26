/*
 * Room data-access interface for reaction_table, keyed by vcmId. Suspend calls do one-shot reads
 * and writes, while getReactionItems returns a Flow that emits again after the table changes.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.jalnovan.kscore.feed.model.ReactionItem
import kotlinx.coroutines.flow.Flow

@Dao
interface ReactionDao {

    /**
     * Inserts the item, or replaces the row that has the same vcmId.
     */
    @Upsert
    suspend fun upsertReactionItem(reactionItem: ReactionItem)

    @Delete
    suspend fun deleteReactionItem(reactionItem: ReactionItem)

    /**
     * Returns null when no row has this vcmId.
     */
    @Query("SELECT * FROM reaction_table WHERE vcmId = :vcmId")
    suspend fun getReactionItemByVcmId(vcmId: String): ReactionItem?

    @Query("SELECT * FROM reaction_table WHERE vcmId IN(:vcmIds)")
    suspend fun getReactionItemsForVcmIds(vcmIds: List<String>): List<ReactionItem>

    @Query("SELECT * FROM reaction_table")
    fun getReactionItems(): Flow<List<ReactionItem>>
}
