/*
 * Turns one lobby component received from the backend into the flat list of UI items the lobby
 * shows. toUiItems is the entry point: toMappedUiItems picks a mapping per ComponentType,
 * withLastDividerHidden turns off the divider on the last teaser card, and a leading spacer is
 * added for most types. Teaser lists come from each item's own mapping, and items that map to null
 * are dropped. Title headers are built from componentName, and its domoClick value is stored as a
 * JSON string using the shared Gson instance.
 */
package com.galvavio.mobile.ui.lobby.mapper

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.lobby.models.dto.ComponentDto
import com.galvavio.mobile.ui.lobby.models.dto.ComponentType
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.ChatComponentUi
import com.galvavio.mobile.ui.lobby.models.ui.ComponentTitleUi
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.ShortsComponentUi
import com.galvavio.mobile.ui.lobby.models.ui.SpacerUi
import com.google.gson.Gson

/**
 * A single Gson instance is shared by every mapping call; it is only used to serialize a title's
 * domoClick value into domoClickJson.
 */
private val gson = Gson()

/**
 * Component types that never get a leading SpacerUi from toUiItems, even when they produce items.
 */
val SPACER_EXCLUDED_TYPES: Set<ComponentType> = setOf(
    ComponentType.MAIN_COMPONENT_NEWS,
    ComponentType.MAIN_COMPONENT_ITEMS,
    ComponentType.AD,
    ComponentType.AD_PREMIUM,
)

/**
 * Spacer rule: a SpacerUi goes first only when the type is not excluded and at least one item was
 * mapped, so an empty component stays empty. For example, a GENERIC component whose first item has
 * id "x" gives [SpacerUi("spacer_x"), title, teasers...].
 */
fun ComponentDto.toUiItems(): List<LobbyUiItem> {
    val items = toMappedUiItems().withLastDividerHidden()
    if (componentType !in SPACER_EXCLUDED_TYPES && items.isNotEmpty()) {
        val spacerId = "spacer_${items.first().id}"
        return listOf(SpacerUi(spacerId)) + items
    }
    return items
}

/**
 * Sets showDivider = false on the last teaser card in the list.
 */
private fun List<LobbyUiItem>.withLastDividerHidden(): List<LobbyUiItem> {
    // Walks backwards from the end. After previous() returns an item, nextIndex() is that item's
    // own index. For [title, teaser, teaser, other], the scan skips "other" and stops at index 2.
    // If no teaser card is found, the result is -1.
    val curiousIndex = listIterator(size).run {
        while (hasPrevious()) {
            val item = previous()
            when (item) {
                is RegularTeaserIUi, is AdvertisingTeaserIUi, is OpinionRoundTeaserUi -> return@run nextIndex()
                else -> Unit
            }
        }
        -1
    }
    // If no teaser card exists, the original list is returned unchanged.
    if (curiousIndex == -1) return this
    // Works on a copy, so the input list is not modified. Only the one element is swapped for a
    // copy with showDivider = false.
    return toMutableList().also { list ->
        list[curiousIndex] = when (val item = list[curiousIndex]) {
            is RegularTeaserIUi -> item.copy(showDivider = false)
            is AdvertisingTeaserIUi -> item.copy(showDivider = false)
            is OpinionRoundTeaserUi -> item.copy(showDivider = false)
            else -> item
        }
    }
}

private fun ComponentDto.toMappedUiItems(): List<LobbyUiItem> {
    return when (componentType) {
        ComponentType.MAIN_COMPONENT_NEWS,
        ComponentType.MAIN_COMPONENT_ITEMS -> {
            items?.mapNotNull { it.toLobbyUiItem(themes) } ?: emptyList()
        }

        ComponentType.SHORTS -> {
            val feedUrlValue = feedUrl.orEmpty()
            val logoUrl = defaultAuthorLogo.orEmpty()
            val shortsItems = items?.mapNotNull { it.toShortUiItem(feedUrlValue, logoUrl) } ?: emptyList()
            // With the flag on, the order changes on every call. For importance values [3, 2, 1,
            // 2], the two importance-2 items come first in their original order, followed by the
            // other two in random order.
            val processedItems = if (MainConfig.main.isHpShortSliderShuffleEnabled()) {
                // Items with importance 2 stay on top in order, the rest are shuffled
                val (importantItems, regularItems) = shortsItems.partition { it.importance == 2 }
                importantItems + regularItems.shuffled()
            } else {
                shortsItems
            }
            // All shorts end up inside one ShortsComponentUi, which gets the same feed URL that
            // was passed to each item.
            listOf(
                ShortsComponentUi(
                    id = orderingVcmId.orEmpty(),
                    title = componentName?.text.orEmpty(),
                    titleColor = componentName?.textColor,
                    backgroundColor = componentName?.backgroundColor,
                    gradientStartColor = componentName?.backgroundGradient?.startColor,
                    gradientEndColor = componentName?.backgroundGradient?.endColor,
                    componentLogo = componentLogo?.picUrl,
                    componentRightLogo = componentRightLogo?.picUrl,
                    feedUrl = feedUrlValue,
                    items = processedItems,
                )
            )
        }

        ComponentType.GENERIC -> {
            val teasers = items?.mapNotNull { it.toLobbyUiItem(themes) } ?: emptyList()
            val name = componentName
            // A title header is added only when componentName is present. Its click target prefers
            // channelVcmId over the name's own url.
            if (name != null) {
                listOf(
                    ComponentTitleUi(
                        id = orderingVcmId.orEmpty(),
                        title = name.text.orEmpty(),
                        titleColor = name.textColor,
                        backgroundColor = name.backgroundColor,
                        gradientStartColor = name.backgroundGradient?.startColor,
                        gradientEndColor = name.backgroundGradient?.endColor,
                        componentLogo = componentLogo?.picUrl,
                        componentRightLogo = componentRightLogo?.picUrl,
                        clickUrl = channelVcmId ?: name.url,
                        domoClickJson = name.domoClick?.let { gson.toJson(it) },
                    )
                ) + teasers
            } else {
                teasers
            }
        }

        // The id falls back to "chat_" plus the topic id. For example, topicId "abc" with no
        // orderingVcmId gives id "chat_abc" and topicId 1, because a null or non-numeric topic id
        // becomes 1.
        ComponentType.REPORTERS_CHAT -> {
            listOf(
                ChatComponentUi(
                    id = orderingVcmId ?: "chat_${topicId.orEmpty()}",
                    topicId = topicId?.toIntOrNull() ?: 1,
                    headerTitle = componentName?.text,
                    headerTitleColor = componentName?.textColor,
                    primaryColor = themes?.primaryColor,
                    backgroundColor = componentName?.backgroundColor,
                    gradientStartColor = componentName?.backgroundGradient?.startColor,
                    gradientEndColor = componentName?.backgroundGradient?.endColor,
                    componentLogo = componentLogo?.picUrl,
                    componentRightLogo = componentRightLogo?.picUrl,
                    componentBackground = componentBackground?.picUrl,
                )
            )
        }

        ComponentType.EMBED -> {
            val embedTeasers = items?.mapNotNull { it.toLobbyUiItem(themes) } ?: emptyList()
            // Same output as GENERIC, but a missing name returns the bare teaser list straight
            // from the function.
            val name = componentName ?: return embedTeasers
            listOf(
                ComponentTitleUi(
                    id = orderingVcmId.orEmpty(),
                    title = name.text.orEmpty(),
                    titleColor = name.textColor,
                    backgroundColor = name.backgroundColor,
                    gradientStartColor = name.backgroundGradient?.startColor,
                    gradientEndColor = name.backgroundGradient?.endColor,
                    componentLogo = componentLogo?.picUrl,
                    componentRightLogo = componentRightLogo?.picUrl,
                    clickUrl = channelVcmId ?: name.url,
                    domoClickJson = name.domoClick?.let { gson.toJson(it) },
                )
            ) + embedTeasers
        }

        // Ads are mapped item by item with no header. They are also in SPACER_EXCLUDED_TYPES, so
        // they never get a spacer.
        ComponentType.AD,
        ComponentType.AD_PREMIUM,
        -> {
            items?.mapNotNull { it.toLobbyUiItem(themes) } ?: emptyList()
        }

        // Produces only a title item, and the component's items are not read. Unlike the other
        // headers, the id comes from channelVcmId and no domoClickJson is set.
        ComponentType.OUTBRAIN,
        ComponentType.OUTBRAIN_FOOTER,
        -> {
            listOf(
                ComponentTitleUi(
                    id = channelVcmId.orEmpty(),
                    title = componentName?.text.orEmpty(),
                    titleColor = componentName?.textColor,
                    backgroundColor = componentName?.backgroundColor,
                    gradientStartColor = componentName?.backgroundGradient?.startColor,
                    gradientEndColor = componentName?.backgroundGradient?.endColor,
                    componentLogo = componentLogo?.picUrl,
                    componentRightLogo = componentRightLogo?.picUrl,
                    clickUrl = channelVcmId,
                )
            )
        }

        // Unknown types fall back to plain item mapping, so their teasers are still shown.
        ComponentType.UNKNOWN -> {
            items?.mapNotNull { it.toLobbyUiItem(themes) } ?: emptyList()
        }
    }
}
