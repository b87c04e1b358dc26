/*
 * Loads recommendations for an article URL and widget through the Teads recommendations placement
 * and copies them onto lobby teasers. fetchOutBrainData launches the load on the main dispatcher,
 * then either builds new teasers or refills the caller's list through setItem, and reports the
 * result to the listener.
 */
package com.galvavio.mobile.ui.outbrain

import android.net.Uri
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.ItemType
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.fentario.OBSDK.Entities.OBRecommendation
import com.fentario.OBSDK.Entities.OBThumbnail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.teads.sdk.combinedsdk.adplacement.TeadsAdPlacementRecommendations
import tv.teads.sdk.combinedsdk.adplacement.config.TeadsAdPlacementRecommendationsConfig

class OutBrainData {
    companion object {
        @JvmField
        val instance = OutBrainData()
    }

    fun fetchOutBrainData(
        articleUrl: String,
        widgetId: String,
        widgetIndex: Int,
        items: ArrayList<LobbyTeaser>?,
        listener: OBArrivedListener
    ) {

        val config = TeadsAdPlacementRecommendationsConfig(
            Uri.parse(articleUrl),
            widgetId,
            widgetIndex
        )

        val outBrain = TeadsAdPlacementRecommendations(
            config
        ) { _, _, _ ->
        }

        // The main dispatcher keeps teaser mutation and listener callbacks on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val recommendations =
                    outBrain.loadAdSuspend().all
                if (recommendations.isNotEmpty()) {
                    var newItems: ArrayList<Item>? = null
                    // Without a list, one teaser is made per recommendation: index 0 gets the
                    // big-over-text type and the rest the small type, so 3 recommendations give
                    // big, small, small.
                    if (items == null) {
                        newItems = ArrayList<Item>()
                        recommendations.forEachIndexed { index, rec ->
                            val item = LobbyTeaser()
                            if (index == 0) item.lobbyItemType =
                                ItemType.regularitembigovertext
                            else item.lobbyItemType = ItemType.regularItemSmall
                            setItem(item, rec)
                            newItems.add(item)
                        }

                    } else {
                        // Existing teasers are filled in place; no new list is handed to the listener
                        for (i in 0 until Math.min(items.size, recommendations.size)) {
                            // Pairs by index up to the shorter list; with 5 teasers and 3
                            // recommendations, the last 2 teasers keep their old content.
                            val item: LobbyTeaser = items[i]
                            val rec: OBRecommendation = recommendations[i]
                            setItem(item, rec)
                        }
                    }
                    listener.onOBReady(widgetId, newItems)
                } else listener.onFailed()

            } catch (e: Exception) {
                // Load or mapping exceptions end in onFailed, the same as an empty result.
                listener.onFailed()
            }
        }
    }

    /**
     * Overwrites a teaser's display fields from one recommendation and flags it as a
     * recommendation that holds the source object.
     */
    fun setItem(item: LobbyTeaser, rec: OBRecommendation) {
        // A millisecond timestamp serves as the id, so teasers filled in the same millisecond get
        // equal ids.
        item.teaserVcmId = System.currentTimeMillis().toString()
        item.title = rec.content
        item.subTitle = ""
        val thumb: OBThumbnail? = rec.thumbnail
        item.image = thumb?.url ?: ""
        // Paid recommendations show the source name as author and a fixed label as date; others
        // blank both.
        if (rec.isPaid) {
            item.author =
                rec.sourceName
            item.date = "ממומן"
        } else {
            item.author = ""
            item.date = ""
        }
        item.clickUrl =
            TeadsAdPlacementRecommendations.getUrl(rec) ?: ""
        item.outBrain = true
        item.outbrainRec = rec
    }

}
