/*
 * Fixed set of bottom-navigation tabs, each tying a navigation destination id to a title string
 * and to normal and selected icon drawables.
 */
package com.galvavio.mobile.ui.configs.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galvavio.mobile.ui.R

/**
 * Every entry passes the same string for titleRes and headerTitleRes, so each tab's header title
 * matches its tab title.
 */
enum class Tab(
    val destinationId: Int,
    @StringRes val titleRes: Int,
    @StringRes val headerTitleRes: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val iconSelected: Int
) {
    HOMEPAGE(
        R.id.homePageFragment,
        R.string.tab_home,
        R.string.tab_home,
        R.drawable.lobby,
        R.drawable.lobby_pressed
    ),
    FEED(
        R.id.feedFragment,
        R.string.tab_video,
        R.string.tab_video,
        R.drawable.feed,
        R.drawable.feed_pressed
    ),
    PROGRAMS(
        R.id.programsFragment,
        R.string.tab_programs,
        R.string.tab_programs,
        R.drawable.programs,
        R.drawable.programs_pressed
    ),
    CHAT(
        R.id.chatsFragment,
        R.string.tab_chat,
        R.string.tab_chat,
        R.drawable.chat,
        R.drawable.chat_pressed
    ),
    /**
     * SEARCH points at the recommendedFragment destination and uses the menu title and menu icons.
     */
    SEARCH(
        R.id.recommendedFragment,
        R.string.tab_menu,
        R.string.tab_menu,
        R.drawable.menu,
        R.drawable.menu_pressed
    ),
}
