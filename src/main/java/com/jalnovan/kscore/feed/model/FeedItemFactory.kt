/*
 * Turns feed item JSON into FeedItem values: text is parsed into a JSONObject, scalar fields are
 * read by key, and nested parts go to the link, video, theme and author factories. The link and
 * video accept either a nested object or fields placed directly on the item. Unknown type strings
 * fall back to FeedItemType.none.
 */
package com.jalnovan.kscore.feed.model

import android.util.Log

import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.helpers.Utils.isNotEmpty
import com.jalnovan.kscore.theme.ThemeFactory

import org.json.JSONObject

class FeedItemFactory {
    companion object {
        fun createFeedItemFromString(feedItemJson: String): FeedItem {
            return try {
                createFeedItemFromJson(JSONObject(feedItemJson))
            } catch (e: Exception) {
                Log.e("FeedItemError", "Failed to parse feed item JSON: ${e.message}")
                FeedItem()
            }
        }

        fun createFeedItemFromJson(json: JSONObject,defaultAuthorImage: String = String()): FeedItem {
            val vcmId: String = Utils.getJsonStringValue(json, "vcmId")
            val type: FeedItemType = stringToFeedItem(Utils.getJsonStringValue(json, "type"))
            val publishDate: Long = Utils.getJsonLongValue(json, "publishDate")
            val updateDate: Long = Utils.getJsonLongValue(json, "updateDate")
            val firstFrameImage = Utils.getJsonStringValue(json, "firstFrameImage")
            val description = Utils.getJsonStringValue(json, "description")
            val shareUrl = Utils.getJsonStringValue(json, "shareUrl")
            val feedUrl = Utils.getJsonStringValue(json, "feedUrl")
            val importance = Utils.getJsonIntValue(json, "importance")
            val title = Utils.getJsonStringValue(json, "title")
            val promoTag = Utils.getJsonStringValue(json, "promoTag")
            // The true argument mirrors FeedItem's own showReaction default.
            val showReaction = Utils.getJsonBooleanValue(json, "showReaction",true)

            // An empty or missing nested object makes the whole item json the source, so flat
            // payloads still yield a link; the video below follows the same rule.
            val externalLink = ExternalLinkFactory.createFromJson(Utils.getJsonObject(json, "externalLink").takeIf { it.isNotEmpty } ?: json)
            val video = VideoFactory.createVideoFromJson(Utils.getJsonObject(json, "video").takeIf { it.isNotEmpty } ?: json)
            // The theme is read only from the nested flach object, with no flat fallback.
            val theme = ThemeFactory.createThemeFromJson(Utils.getJsonObject(json, "flach"))

            val authorsList = AuthorFactory.createListOfAuthorsFromJsonArray(Utils.getJsonArray(json, "authors"))
            // An empty authors array becomes a single author built from the item's top-level
            // fields, so this list always has at least one entry.
            val authors: List<Author> = if (authorsList.isEmpty()) listOf(AuthorFactory.createAuthorFromJson(json)) else authorsList

            // savedDate, progress and reaction are not set here and keep their defaults.
            return FeedItem(
                vcmId = vcmId,
                type = type,
                firstFrameImage = firstFrameImage,
                publishDate = publishDate,
                updateDate = updateDate,
                title = title,
                description = description,
                shareUrl = shareUrl,
                feedUrl = feedUrl,
                importance = importance,
                promoTag = promoTag,
                externalLink = externalLink,
                video = video,
                flach = theme,
                authors = authors,
                defaultAuthorLogo = defaultAuthorImage,
                showReaction = showReaction,
            )
        }

        /**
         * Lookup is by case-sensitive enum name: an exact constant name maps to itself, while an
         * empty or unrecognised string gives none.
         */
        fun stringToFeedItem(value: String): FeedItemType {
            return try {
                FeedItemType.valueOf(value)
            } catch (e: Exception) {
                FeedItemType.none
            }
        }
    }
}
