/*
 * Holds one set of configuration values, each with a default, so building it with no arguments
 * already gives a complete set. The nested groups for stop-watching time, message and advertising
 * each default to their own no-argument instance. Every field is read-only except pauseAdTime and
 * pauseAdEnable, which can be changed after construction.
 */
package com.jalnovan.kscore.config.items

/**
 * Being a data class, it compares by value, and copy(...) returns a changed instance that keeps
 * every other field.
 */
data class Params(
    val domoEnabled: Boolean = true,
    val terminalLog: Boolean = false,
    val historyMinTime: Int = 0,
    val autoNextEpisodeDur: Int = 5000,
    val autoHideControlsDuration: Long = 7000L,
    val autoHideLiveControlsDuration: Long = 7000L,
    val autoHideAdsControlsDuration: Long = 3000L,
    var pauseAdTime: Long = 0L,
    var pauseAdEnable: Boolean = false,
    val schemaVersion: Float = 0.0f,
    val stopWatchingTime: StopWatchingTime = StopWatchingTime(),
    val message: Message = Message(),
    val advertising: Advertising = Advertising(),
    val feedHistoryInMillis: Long = 0L,
    val interstitialAdUnit: String = "",
    val feedAdUnit: String = "",
    val mainInterstitialTimeOut: Long = 5000L,
    val interstitialTimeOut: Long = 5000L,
    val adLinkDelay: Float = 3f,
    val bumperSkipTime: Float = 3f,
    val nativeFormatId: String = "12415490",
    val bumperFormatId: String = "12415493",
    val nativeFormatType: String = "PORTRAIT_NATIVE",
    val bumperFormatType: String = "PORTRAIT_BUMPER",
    val mavvaronType: String = "MAAVARON",
    val enableStaticFeedAds: Boolean = false,
    val enableFeedAds: Boolean = true,
    val feedAutoSwipeLimit: Int = 100,
    val enableReactionButton: Boolean = false,
    val enableDMP: Boolean = false,
    val enableFeedSpeedLongPress: Boolean = false,
    val feedFastSpeed: Float = 2f,
    val itgApiKey: String = "",
    val feedStaticBannerDuration: Int = 9000
)
