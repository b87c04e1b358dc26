/*
 * Display element names, each paired with the string value used when reporting it.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class DisplayReport(val value: String) {
    subtitles("subtitles"),
    vid_info("vid_info"),
    skip_intro_button_shown("skip_intro_button_shown"),
    display_off("display_off"),
}
