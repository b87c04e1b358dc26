package com.jalnovan.kscore.feed.viewmodel

import android.content.Context
import com.jalnovan.kscore.helpers.Utils

/**
 * The passed feed items (a JSON array) with one item per vcmId, in order.
 */
internal fun Context.getFeedItemsStrById(feedItems: String): String =
    Utils.asString(Utils.toFeedList(feedItems).distinctBy { it.vcmId })
