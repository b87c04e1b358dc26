/*
 * Stores or removes a feed item's reaction in the local reaction repository, building a
 * ReactionItem from the item's vcmId, shareUrl and reaction.
 */
package com.jalnovan.kscore.feed.viewmodel

import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.ReactionItem
import com.jalnovan.kscore.helpers.Reaction

/**
 * Persisting the user chosen reaction for a specific article in the local repository
 */
internal suspend fun BaseFeedViewModel.persistReaction(updatedFeedItem: FeedItem) {
    if (updatedFeedItem.reaction != Reaction.none) {
        ReactionItem(updatedFeedItem.vcmId, updatedFeedItem.shareUrl, updatedFeedItem.reaction).let {
            reactionLocalRepo.upsert(it)
        }
    } else {
        // A none reaction deletes the stored entry instead of saving none, so clearing leaves no
        // row.
        ReactionItem(updatedFeedItem.vcmId, updatedFeedItem.shareUrl, updatedFeedItem.reaction).let {
            reactionLocalRepo.delete(it)
        }
    }
}
