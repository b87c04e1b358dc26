/*
 * Immutable value for one short video entry, whose playback JSON, share link and source feed item
 * may be null.
 */
package com.galvavio.mobile.ui.lobby.models.ui

import com.jalnovan.kscore.feed.model.FeedItem

data class ShortUiItem(
    val id: String,
    val title: String,
    val thumbnail: String,
    val videoUrl: String,
    val domoPlayJson: String?,
    val shareUrl: String?,
    val feedUrl: String,
    val defaultAuthorLogo: String,
    val importance: Int,
    val feedItem: FeedItem?,
)
