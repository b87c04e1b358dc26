/*
 * Pairs each reported player action with the string written into reports. Names and values differ
 * for some, as SkipBackward gives "skip_backwards" and adStart gives "start", so read value.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class ActionReport(val value: String) {
    live_rt("live_rt"),
    startover("startover"),
    SkipForward("skip_forward"),
    SkipBackward("skip_backwards"),
    pause("pause"),
    resume("resume"),
    complete("complete"),
    ContinueWatch("continue_watch"),
    adStart("start"),
    adSkip("skip"),
    adError("error"),
    change_speed("change_speed"),
    fallback("fallback"),
    change_display("change_display"),
    mute("mute"),
    unmute("unmute"),
    share("share"),
    change_state("change_state"),
    close("close"),
    SkipIntro("skip_intro"),
    SkipRecap("skip_recap"),
    none(""),
}
