/*
 * Turns a configuration JSON object into a Params value, reading each key through Utils with a
 * fixed default where one is given. Counts given in seconds or days are converted to milliseconds
 * before they go into Params. The nested "stopWatchingTime", "message" and "advertising" objects
 * are fetched with Utils.getJsonObject and passed to the sibling builders in the same companion
 * object, and their results are placed into Params. No state is kept between calls; the one
 * ordering need is that the live-controls duration is read after the general controls duration it
 * falls back to.
 */
package com.jalnovan.kscore.config.items

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class ParamsFactory {
    companion object {
        fun createParamsFromJson(jsonObject: JSONObject): Params {
            val domoEnabled = Utils.getJsonBooleanValue(jsonObject, "domoEnabled")
            val terminalLog = Utils.getJsonBooleanValue(jsonObject, "terminalLog")
            val historyMinTime = Utils.getJsonIntValue(jsonObject, "historyMinTime")
            // The product is Int arithmetic, so the default of 5 seconds becomes 5000 ms, unlike
            // the controls durations below, which are widened to Long.
            val autoNextEpisodeDurMs = Utils.getJsonIntValue(jsonObject, "autoNextEpisodeDur", 5) * 1000
            val autoHideControlsKeyValue = Utils.getJsonIntValue(jsonObject, "autoHideControlsDur", 7)
            // The default here is the general autoHideControlsDur count already read above, so
            // this line must stay after it; with that count at 4 and no live override given, the
            // live duration becomes 4000 ms.
            val autoHideLiveControlsKeyValue = Utils.getJsonIntValue(jsonObject, "autoHideLiveControlsDur", autoHideControlsKeyValue)
            val autoHideAdsControlsKeyValue = Utils.getJsonIntValue(jsonObject, "autoHideAdsControlsDur", 3)
            // Multiplying by 1000L makes these Long, so the default of 7 becomes 7000L ms.
            val autoHideControlsDurMs = autoHideControlsKeyValue * 1000L
            val autoHideLiveControlsDurMs = autoHideLiveControlsKeyValue * 1000L
            val autoHideAdsControlsDurMs = autoHideAdsControlsKeyValue * 1000L
            val pauseAdTime = Utils.getJsonLongValue(jsonObject, "pauseAdTime")
            val pauseAdEnable = Utils.getJsonBooleanValue(jsonObject, "pauseAdEnable")
            val stopWatchingTimeJSONObject = Utils.getJsonObject(jsonObject, "stopWatchingTime")
            val stopWatchingTime = createStopWatchingTimeFromJson(stopWatchingTimeJSONObject)
            val messageJSONObject = Utils.getJsonObject(jsonObject, "message")
            val message = createMessageFromJson(messageJSONObject)
            val advertisingJSONObject = Utils.getJsonObject(jsonObject, "advertising")
            val advertising = createAdvertisingFromJson(advertisingJSONObject)
            val schemaVersion = Utils.getJsonFloatValue(jsonObject, "schemaVersion")
            // The 24L makes the whole chain Long from its first multiplication; the default of 60
            // days gives 5,184,000,000 ms, which is more than Int can hold.
            val feedHistoryInDays = Utils.getJsonIntValue(jsonObject, "feedHistoryInDays", 60)
            val feedHistoryInMillis = feedHistoryInDays * 24L * 60 * 60 * 1000
            val interstitialAdUnit = Utils.getJsonStringValue(jsonObject, "interstitialAdUnit")
            val feedAdUnit = Utils.getJsonStringValue(jsonObject, "feedAdUnit")
            val mainInterstitialTimeOut =  Utils.getJsonLongValue(jsonObject, "mainInterstitialTimeOut", 5000L)
            val interstitialTimeOut =  Utils.getJsonLongValue(jsonObject, "interstitialTimeOut", 5000L)
            val adLinkDelay =  Utils.getJsonFloatValue(jsonObject, "adLinkDelay", 3.0)
            val bumperSkipTime =  Utils.getJsonFloatValue(jsonObject, "bumperSkipTime", 5.0)
            val nativeFormatId = Utils.getJsonStringValue(jsonObject, "nativeFormatId")
            val bumperFormatId = Utils.getJsonStringValue(jsonObject, "bumperFormatId")
            val nativeFormatType = Utils.getJsonStringValue(jsonObject, "nativeFormatType")
            val bumperFormatType = Utils.getJsonStringValue(jsonObject, "bumperFormatType")
            val enableStaticFeedAds = Utils.getJsonBooleanValue(jsonObject, "enableStaticFeedAds", false)
            val enableFeedAds = Utils.getJsonBooleanValue(jsonObject, "enableFeedAds", true)
            val feedAutoSwipeLimit = Utils.getJsonIntValue(jsonObject, "feedAutoSwipeLimit", 100)
            val enableReactionButton = Utils.getJsonBooleanValue(jsonObject, "enableReactionButton", false)
            val enableDMP = Utils.getJsonBooleanValue(jsonObject, "enableDMP", false)
            val enableFeedSpeedLongPress = Utils.getJsonBooleanValue(jsonObject, "enableFeedSpeedLongPress", false)
            val feedFastSpeed = Utils.getJsonFloatValue(jsonObject, "feedFastSpeed", 2.0)
            val itgApiKey = Utils.getJsonStringValue(jsonObject, "itgApiKey")
            // The count is in seconds but is passed to Params under the name
            // feedStaticBannerDuration as milliseconds, so the default of 9 arrives as 9000.
            val feedStaticBannerDuration = Utils.getJsonIntValue(jsonObject, "feedStaticBannerDuration", 9)
            val feedStaticBannerDurationMs = feedStaticBannerDuration * 1000
            // The leading arguments are positional, so their order has to match the order of
            // Params' constructor parameters; from enableStaticFeedAds on, the arguments are
            // named, and their order does not matter.
            return Params(
                domoEnabled,
                terminalLog,
                historyMinTime,
                autoNextEpisodeDurMs,
                autoHideControlsDurMs,
                autoHideLiveControlsDurMs,
                autoHideAdsControlsDurMs,
                pauseAdTime,
                pauseAdEnable,
                schemaVersion,
                stopWatchingTime,
                message,
                advertising,
                feedHistoryInMillis,
                interstitialAdUnit,
                feedAdUnit,
                mainInterstitialTimeOut,
                interstitialTimeOut,
                adLinkDelay,
                bumperSkipTime,
                nativeFormatId,
                bumperFormatId,
                nativeFormatType,
                bumperFormatType,
                enableStaticFeedAds = enableStaticFeedAds,
                enableFeedAds = enableFeedAds,
                feedAutoSwipeLimit = feedAutoSwipeLimit,
                enableReactionButton = enableReactionButton,
                enableDMP = enableDMP,
                enableFeedSpeedLongPress = enableFeedSpeedLongPress,
                feedFastSpeed = feedFastSpeed,
                itgApiKey = itgApiKey,
                feedStaticBannerDuration = feedStaticBannerDurationMs
            )
        }

        /**
         * Builds StopWatchingTime from the nested object. Only "player" is scaled by 1000, so a
         * value of 30 becomes 30000. "teaser" (default 600), "pip" (default 1800) and
         * "mini_player" are passed on unscaled.
         */
        fun createStopWatchingTimeFromJson(jsonObject: JSONObject): StopWatchingTime {
            val playerStopWatchingTime = Utils.getJsonIntValue(jsonObject, "player")
            val teaserStopWatchingTime = Utils.getJsonIntValue(jsonObject, "teaser", 600)
            val pipStopWatchingTime = Utils.getJsonIntValue(jsonObject, "pip", 1800)
            val miniPlayerStopWatchingTime = Utils.getJsonIntValue(jsonObject, "mini_player")
            return StopWatchingTime(
                playerStopWatchingTime * 1000,
                teaserStopWatchingTime,
                pipStopWatchingTime,
                miniPlayerStopWatchingTime
            )
        }

        /**
         * Reads the "isEnable" flag and the "messageText" string from the nested "message" object.
         */
        fun createMessageFromJson(messageJSONObject: JSONObject): Message {
            val messageIsEnable = Utils.getJsonBooleanValue(messageJSONObject, "isEnable")
            val messageText = Utils.getJsonStringValue(messageJSONObject, "messageText")
            return Message(messageIsEnable, messageText)
        }

        /**
         * Reads the "pauseAdUrl" and snake_case "dfp_ad_tag" keys from the nested "advertising"
         * object.
         */
        fun createAdvertisingFromJson(advertisingJSONObject: JSONObject): Advertising {
            val pauseAdUrl = Utils.getJsonStringValue(
                advertisingJSONObject,
                "pauseAdUrl"
            )
            val dfpAdTag = Utils.getJsonStringValue(
                advertisingJSONObject,
                "dfp_ad_tag"
            )
            return Advertising(pauseAdUrl, dfpAdTag)
        }
    }
}
