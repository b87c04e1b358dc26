/*
 * Holds one feed entry's data; every property has a default, so FeedItem() is the empty item the
 * factory returns when parsing fails.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.helpers.Reaction
import com.jalnovan.kscore.theme.Theme

data class FeedItem(
    override val vcmId: String = String(),
    val type: FeedItemType = FeedItemType.none,
    val firstFrameImage: String = String(),
    override val publishDate: Long = 0L,
    val updateDate: Long = 0L,
    val title: String = String(),
    val description: String = String(),
    val shareUrl: String = String(),
    val feedUrl: String = String(),
    val savedDate: Long = 0L,
    val progress: Int = 0,
    val importance: Int = 0,
    val promoTag: String = String(),
    val externalLink: ExternalLink = ExternalLink(),
    val video: Video = Video(),
    val flach: Theme = Theme(),
    val authors: List<Author> = emptyList(),
    var defaultAuthorLogo: String = String(),
    var reaction: Reaction = Reaction.none,
    val showReaction: Boolean = true
) : BaseFeedItem()
