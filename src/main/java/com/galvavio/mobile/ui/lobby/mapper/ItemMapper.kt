/*
 * Turns lobby item DTOs from the backend into UI models for the lobby screen. `applyVariant` picks
 * one A/B test variant from a lottery number and returns a copy of the item with that variant's
 * fields laid over it. `toLobbyUiItem` resolves colors, serializes click tracking with the shared
 * Gson and builds the ad config once, then chooses a UI class by `HpItemType`. Short items are
 * mapped only by `toShortUiItem`, which returns null for every other type. Banner sizes arrive as
 * a JSON string and are parsed into `AdSizeUi` entries.
 */
package com.galvavio.mobile.ui.lobby.mapper

import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.lobby.models.dto.ComponentThemesDto
import com.galvavio.mobile.ui.lobby.models.dto.HpItemType
import com.galvavio.mobile.ui.lobby.models.dto.ItemDto
import com.galvavio.mobile.ui.lobby.models.dto.LinkedItemDto
import com.galvavio.mobile.ui.lobby.models.dto.PicDto
import com.galvavio.mobile.ui.lobby.models.dto.VariantDto
import com.galvavio.mobile.ui.lobby.models.ui.AdSizeUi
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.ItemColorsUi
import com.galvavio.mobile.ui.lobby.models.ui.LinkedItemUi
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserMainUi
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserBigUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.google.gson.Gson
import com.jalnovan.kscore.feed.model.FeedItemFactory
import kotlin.math.floor
import org.json.JSONArray
import org.json.JSONObject

/**
 * One Gson instance shared by item and linked-item mapping to turn `domoClick` objects into JSON
 * strings.
 */
private val gson = Gson()

/**
 * Each color comes from the item's own element first and falls back to the theme; stamp colors
 * also try `strip` before the theme. With a null theme, any color the item lacks stays null.
 */
fun ItemDto.resolveColors(theme: ComponentThemesDto?): ItemColorsUi {
    return ItemColorsUi(
        titleColor = title?.textColor ?: theme?.title?.textColor,
        subtitleColor = subTitle?.textColor ?: theme?.subtitle?.textColor,
        authorColor = author?.textColor ?: theme?.author?.textColor,
        dateColor = date?.textColor ?: theme?.date?.textColor,
        flachTextColor = flach?.textColor ?: theme?.flach?.textColor,
        flachBackgroundColor = flach?.backgroundColor ?: theme?.flach?.backgroundColor,
        stampTextColor = stamp?.textColor ?: strip?.textColor ?: theme?.stamp?.textColor,
        stampBackgroundColor = stamp?.backgroundColor ?: strip?.backgroundColor ?: theme?.stamp?.backgroundColor,
        buttonTextColor = button?.textColor ?: theme?.button?.textColor,
    )
}

// When testing is on, maps the lottery number in [0, 1000] linearly to a variant index.
private fun selectVariant(variants: List<VariantDto>?, testing: Boolean?, lotteryNumber: Int?): VariantDto? {
    // A null or empty list yields null, so `applyVariant` returns the item unchanged.
    if (variants.isNullOrEmpty()) return null
    // Only an explicit true counts as testing; a null flag or a missing lottery number falls
    // through to index 0.
    val idx = if (testing == true && lotteryNumber != null) {
        // Example: lottery 500 with 3 variants gives 500/1000*3 = 1.5, floored to index 1. Lottery
        // 1000 gives 3 and a negative number gives a negative index; the clamp turns these into 2
        // and 0.
        val raw = floor(lotteryNumber / 1000.0 * variants.size).toInt()
        raw.coerceIn(0, variants.size - 1)
    } else {
        0  // testing off → first variant
    }
    return variants[idx]
}

// Applies the selected test variant's title, subtitle, pic and item URL to this item.
fun ItemDto.applyVariant(lotteryNumber: Int?): ItemDto {
    // With no variant, the same instance is returned and no copy is made.
    val v = selectVariant(variants, testing, lotteryNumber) ?: return this
    // Non-null variant values win over the item's own. For pics, a non-empty URL on the variant's
    // first pic replaces the URL of every existing pic and keeps their other fields. If the item
    // has no pics, it gets a single `PicDto(url, null)`. Otherwise the original pics are kept.
    return copy(
        title    = v.title    ?: title,
        subTitle = v.subtitle ?: subTitle,
        pics     = v.pics?.firstOrNull()?.url?.takeIf { it.isNotEmpty() }
            ?.let { url ->
                pics?.takeIf { it.isNotEmpty() }?.map { it.copy(url = url) } ?: listOf(PicDto(url, null))
            } ?: pics,
        itemUrl  = v.itemUrl  ?: itemUrl,
    )
}

fun ItemDto.toLobbyUiItem(theme: ComponentThemesDto? = null): LobbyUiItem? {
    // Colors are computed once, before the type is known, and shared by every branch that uses
    // them.
    val colors = resolveColors(theme)
    // Null when there is no `itemUrl` or it has no `domoClick`; otherwise the click payload as a
    // JSON string.
    val domoClickJson = itemUrl?.domoClick?.let { gson.toJson(it) }
    // A missing `teaserVcmId` is passed as an empty string rather than null.
    val dfp: DFP? = makoCatDFP?.toDfp(teaserVcmId.orEmpty())
    // True only when the ad config exists and its `preload` flag is exactly true.
    val preload = makoCatDFP?.preload == true

    // `SHORT_ITEM` and `UNKNOWN` map to null here, as do banner and embed items whose required
    // data is absent.
    return when (HpItemType.fromBackend(itemType)) {
        // Only this type carries linked items, inline-video fields and a background gradient. Its
        // `hasVideo` is true only when the indicator is set and the video does not play inside the
        // teaser.
        HpItemType.MAIN_ITEM_NEWS -> MainItemNewsUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            subtitle = subTitle?.text,
            itemUrl = itemUrl?.url,
            imageUrl = pics?.firstOrNull()?.url,
            author = author?.text,
            date = date?.text,
            videoVcmId = playVideoInTeaser?.videoVcmId,
            videoChannelId = playVideoInTeaser?.videoChannelId,
            videoGalleryChannelId = playVideoInTeaser?.videoGalleryChannelId,
            isLive = playVideoInTeaser?.isLive == true,
            playInTeaser = playVideoInTeaser?.playInTeaser == true,
            domoPlayJson = playVideoInTeaser?.domoPlay?.toString(),
            domoClickJson = domoClickJson,
            flachText = flach?.text,
            colors = colors,
            linkedItems = linkedItems?.map { it.toUi() }.orEmpty(),
            stampText = stamp?.text,
            stampIconUrl = stamp?.url,
            dfp = dfp,
            preload = preload,
            gradientStartColor = backgroundGradient?.startColor,
            gradientEndColor = backgroundGradient?.endColor,
            hasVideo = videoIndicator == true && playVideoInTeaser?.playInTeaser != true,
        )
        // Unlike the main item, `hasVideo` here depends on `videoIndicator` alone.
        HpItemType.REGULAR_TEASER -> RegularTeaserUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            subtitle = subTitle?.text,
            author = author?.text,
            date = date?.text,
            flachText = flach?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            hasVideo = videoIndicator == true,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        // Same fields as the regular teaser minus `hasVideo`.
        HpItemType.REGULAR_TEASER_I -> RegularTeaserIUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            subtitle = subTitle?.text,
            author = author?.text,
            date = date?.text,
            flachText = flach?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        // The big variant drops the subtitle as well.
        HpItemType.REGULAR_TEASER_BIG -> RegularTeaserBigUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            author = author?.text,
            date = date?.text,
            flachText = flach?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        // Opinion teasers carry only title, author, image and link besides the shared color, click
        // and ad data.
        HpItemType.OPINION_ROUND_TEASER_MAIN -> OpinionRoundTeaserMainUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            author = author?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        // Same field set as the main opinion teaser; only the UI class differs.
        HpItemType.OPINION_ROUND_TEASER -> OpinionRoundTeaserUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            author = author?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        // Shows `advertiserName` in place of an author.
        HpItemType.ADVERTISING_TEASER_I -> AdvertisingTeaserIUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            advertiserName = advertiserName?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        HpItemType.ADVERTISING_TEASER -> AdvertisingTeaserUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            advertiserName = advertiserName?.text,
            advertiserNameColor = advertiserName?.textColor,
            flachText = flach?.text,
            imageUrl = pics?.firstOrNull()?.url,
            itemUrl = itemUrl?.url,
            colors = colors,
            domoClickJson = domoClickJson,
            dfp = dfp,
            preload = preload,
        )
        HpItemType.BANNER -> {
            // Without `mobileAppBanner` the item yields no UI model.
            val banner = mobileAppBanner ?: return null
            val unitId = banner.iu.orEmpty()
            // The ad unit id doubles as the UI id. When it is empty, the item index is used.
            // Example: `iu` null and index 4 give id "4" with `iu` "". If both are missing, the id
            // is "".
            val deviceId = unitId.ifEmpty { index?.toString() ?: "" }
            // Unparseable sizes produce an empty size list, not a failure.
            BannerAdUi(id = deviceId, iu = unitId, sizes = parseBannerSizes(banner.sizes))
        }
        HpItemType.EMBEDDED_TEASER -> {
            // Both the embed block and its URL are required; either missing drops the item.
            val embed = mobileEmbed ?: return null
            val embedUrl = embed.itemUrl ?: return null
            // The id falls back to `guid`. Missing dimensions default to 375 by 390.
            EmbedTeaserUi(
                id = teaserVcmId ?: guid ?: "",
                width = embed.width ?: 375,
                height = embed.height ?: 390,
                itemUrl = embedUrl,
                domoClickJson = embed.domoClick?.let { gson.toJson(it) },
            )
        }
        // The audio stream URL is read from the `videoUrl` field of `playAudioInTeaser`.
        HpItemType.AUDIO_TEASER -> AudioTeaserUi(
            id = teaserVcmId.orEmpty(),
            title = title?.text.orEmpty(),
            subtitle = subTitle?.text,
            imageUrl = pics?.firstOrNull()?.url,
            audioUrl = playAudioInTeaser?.videoUrl,
            isLive = playAudioInTeaser?.isLive == true,
            domoPlayJson = playAudioInTeaser?.domoPlay?.toString(),
            itemUrl = itemUrl?.url,
            domoClickJson = domoClickJson,
            colors = colors,
            dfp = dfp,
            preload = preload,
        )
        // Short items are excluded here because `toShortUiItem` maps them.
        HpItemType.SHORT_ITEM, HpItemType.UNKNOWN -> null
    }
}

fun ItemDto.toShortUiItem(feedUrl: String, defaultAuthorLogo: String): ShortUiItem? {
    // Every type other than `SHORT_ITEM` yields null, which mirrors `toLobbyUiItem`.
    if (HpItemType.fromBackend(itemType) != HpItemType.SHORT_ITEM) return null
    // The id comes from `guid`, not `teaserVcmId`. A missing importance becomes 0.
    return ShortUiItem(
        id = guid ?: "",
        title = title?.text.orEmpty(),
        thumbnail = pics?.firstOrNull()?.url.orEmpty(),
        videoUrl = playVideoInTeaser?.videoUrl.orEmpty(),
        domoPlayJson = playVideoInTeaser?.domoPlay?.toString(),
        shareUrl = feedItem?.get("shareUrl")?.asString,
        feedUrl = feedUrl,
        defaultAuthorLogo = defaultAuthorLogo,
        importance = importance ?: 0,
        feedItem = try {
            // The feed item is re-serialized and parsed into an org.json `JSONObject` for the
            // factory. Any exception in parsing or creation leaves `feedItem` null, but the
            // `ShortUiItem` is still returned.
            feedItem?.toString()?.let { json ->
                FeedItemFactory.createFeedItemFromJson(JSONObject(json), defaultAuthorLogo)
            }
        } catch (_: Exception) { null },
    )
}

/**
 * The id prefers `teaserVcmId`, then `guid`, then "". Click tracking is serialized the same way as
 * for full items.
 */
private fun LinkedItemDto.toUi() = LinkedItemUi(
    id = teaserVcmId ?: guid ?: "",
    title = title?.text.orEmpty(),
    titleColor = title?.textColor,
    imageUrl = pics?.firstOrNull()?.url,
    itemUrl = itemUrl?.url,
    domoClickJson = itemUrl?.domoClick?.let { gson.toJson(it) },
)

// Sizes are a JSON array whose entries are [width, height] pairs or the string "fluid".
private fun parseBannerSizes(sizesJson: String?): List<AdSizeUi> {
    // A null input means no sizes; an unparseable string is handled by the catch below.
    if (sizesJson == null) return emptyList()
    return try {
        // Any malformed JSON, or a non-numeric width or height reaching `getInt`, throws. The
        // catch then discards the whole list, including entries already parsed.
        val arr = JSONArray(sizesJson)
        buildList {
            for (i in 0 until arr.length()) {
                // Entries that are neither arrays nor strings are ignored.
                when (val entry = arr.opt(i)) {
                    is JSONArray -> if (entry.length() == 2)
                        // Example: `[[320,50],"fluid",[300]]` yields 320x50 and a fluid size;
                        // `[300]` is skipped because it lacks two elements.
                        add(AdSizeUi(entry.getInt(0), entry.getInt(1)))
                    is String -> if (entry.equals("fluid", ignoreCase = true))
                        // A fluid size is encoded as 0x0 with `isFluid` set; the match on "fluid"
                        // ignores case.
                        add(AdSizeUi(0, 0, isFluid = true))
                }
            }
        }
    } catch (_: Exception) { emptyList() }
}
