/*
 * Callbacks a feed host implements to hear about reactions, ad reports, item clicks, playback end,
 * speed changes and saves.
 */
package com.jalnovan.kscore.helpers

import android.content.Context
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.StaticAdFeedItem
import org.json.JSONException
import org.json.JSONObject

interface BaseFeedCallBacks {
    @Throws(JSONException::class)
    fun onReactionAction(
        updatedFeedItem: FeedItem,
        reactionAction: ReactionAction,
        domoPlay: JSONObject
    )

    fun onAdReport(adFeedItem: AdFeedItem, context: Context) {}

    fun onAdReport(staticAdFeedItem: StaticAdFeedItem, context: Context){}

    fun onAdReport(report: JSONObject) {}
    fun onItemClick(url: String, domoClick:String){}

    fun onPlayerFinish(nextItemPosition: Int) {}

    /**
     * These two speed members and onReactionAction have no default body, so every implementer must
     * supply them; all other members default to no-ops.
     */
    fun onPlaybackSpeedChanged(speed: Float)
    fun getCurrentSpeed(): Float

    fun onSave(feedItem: FeedItem) {}
}
