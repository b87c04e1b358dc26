/*
 * Reasons attached to player reports, each with the string sent in the report. Names and values
 * differ for some, as appBackground gives "app_background" and moreEpisode gives "more_episodes",
 * so read value.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class ReasonReport(val value: String) {
    user("user"),
    preroll("preroll"),
    midroll("midroll"),
    appBackground("app_background"),
    scroll("scroll"),
    swipe("swipe"),
    userIdle("user_idle"),
    nextEpisode("next_episode"),
    autoNextEpisode("auto_next_episode"),
    endManualNextEpisode("end_manual_next_episode"),
    moreEpisode("more_episodes"),
    back("back"),
    dvr("dvr"),
    dvrBack("dvr_back"),
    buffering("buffering"),
    credits("credits"),
    epg("epg"),
    cast("cast"),
    share("share"),
    user_player_pause("user_player_pause"),
    click("click"),
    autoSwipe("auto_swipe"),
    none("")
}
