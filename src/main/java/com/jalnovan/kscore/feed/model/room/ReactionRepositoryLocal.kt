/*
 * Wraps ReactionDao, exposing all stored reactions as a Flow and filtering out incomplete items
 * before writes. Reads and deletes go straight to the DAO.
 */
package com.jalnovan.kscore.feed.model.room

import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.ReactionItem
import kotlinx.coroutines.flow.Flow

class ReactionRepositoryLocal(
    private val dao: ReactionDao
) {
    /**
     * Taken once at construction, and Room re-emits the full list whenever reaction_table changes.
     */
    val localReactionItems: Flow<List<ReactionItem>> = dao.getReactionItems()

    suspend fun upsert(reactionItem: ReactionItem) {
        // Items without an id or url are not stored
        if (reactionItem.vcmId.isBlank() || reactionItem.url.isBlank()) return
        dao.upsertReactionItem(reactionItem)
    }

    suspend fun delete(reactionItem: ReactionItem) {
        dao.deleteReactionItem(reactionItem)
    }

    suspend fun getReactionItemByVcmId(vcmId: String): ReactionItem? {
        return dao.getReactionItemByVcmId(vcmId)
    }

    /**
     * Ids with no stored row are missing from the result, and because vcmId is the primary key,
     * repeated ids still match at most one row each.
     */
    suspend fun getReactionItemsForFeedItems(items: List<BaseFeedItem>): List<ReactionItem> {
        return dao.getReactionItemsForVcmIds(items.map { it.vcmId })
    }

}
