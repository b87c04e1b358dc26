/*
 * Builds and sends measurement reports for player play events and ad events, doing nothing when
 * KsCoreManager.isDomoEnabled is false. onPlayerThread runs on each player tick and decides, from
 * the watching time and the action, reason and video id of the last play report, whether to send a
 * play report now and with which action and reason. reportPlay and reportAd take a time stamp on
 * the calling thread, then on a GlobalScope coroutine get a schema map from
 * KsCoreManager.prepareReport and fill it from the item's domoPlay JSON through setDomoPlay. Each
 * key still unset is then filled from player or ad data, and the map goes to KsCoreManager.report.
 * The fields lasVcmId, lastActionReported, lastReasonReported and counter carry state from one
 * tick or report to the next; reset clears the first three but leaves counter as it is.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.util.Log
import com.google.ads.interactivemedia.v3.api.Ad
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.AdPlayer
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.DisplayReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ReportListener
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import java.util.EnumMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each instance keeps its own tick counter and last-report fields, so the ticks and play reports
 * of one player have to go through the same instance for the branching in onPlayerThread to hold.
 */
class PlayerReportsRepository {

    /**
     * Used only by the log call in reportAd; every other log call in this class passes a fixed tag
     * of its own.
     */
    var TAG = "ReportsManagerDomo"

    //region Domo
    @Volatile
    var lasVcmId = ""
    @Volatile
    var lastReasonReported = ReasonReport.none
    /**
     * Action of the latest reportPlay call. onPlayerThread branches on pause and ContinueWatch,
     * and sets it back to none on any tick that fits no other branch, so periodic counting can
     * start again on the tick after that.
     */
    @Volatile
    var lastActionReported = ActionReport.none

    // Counts player thread ticks since the last play report.
    private var counter = 0

    // Events

    fun onPlayerThread(
        playerReportParams: KsPlayer.PlayerReportParams,
        playlist: Playlist,
        ksPlayItem: KsPlayItem,
        watchingTimeMillis: Long
    ) {
        // While Domo is off, nothing is sent and no field changes, not even the tick counter.
        if (KsCoreManager.isDomoEnabled) {
            Log.d("checkThreadDomo", "onPlayerThread: start")
            // A watching time of zero is treated as the start of playback. Exactly one report goes
            // out, and its action is chosen from what the previous report left behind.
            if (watchingTimeMillis == 0L) {
                Log.d("checkThreadDomo", "onPlayerThread: entered watchingTimeMillis == 0L")
                // && binds tighter than ||, so this holds after a pause report with preroll
                // reason, or after any ContinueWatch report whatever its reason. Both cases send
                // resume with preroll reason.
                if (lastActionReported == ActionReport.pause && lastReasonReported == ReasonReport.preroll
                    || lastActionReported == ActionReport.ContinueWatch) {
                    reportPlay(playerReportParams,playlist, ksPlayItem, ActionReport.resume,
                        ReasonReport.preroll)
                    return
                } else if(ksPlayItem.itemType == ItemType.VOD && ksPlayItem.seekTo > 0){
                    reportPlay(playerReportParams,playlist, ksPlayItem, ActionReport.ContinueWatch,
                        ReasonReport.none)
                    return
                } else {
                    // Plain start with no action and no reason. That none/none state is what lets
                    // the periodic branch below count ticks from now on.
                    reportPlay(playerReportParams,playlist, ksPlayItem, ActionReport.none, ReasonReport.none)
                    return
                }
            } else if (counter == 0 && lastActionReported == ActionReport.pause && lasVcmId == ksPlayItem.videoVcmId) {
                Log.d(
                    "checkThreadDomo",
                    "onPlayerThread: entered counter == 0 && lastActionReported == ActionReport.pause"
                )
                // The resume keeps the pause's reason. reportPlay then stores resume as the last
                // action, so the next tick takes the else branch and clears it. Periodic counting
                // starts on the tick after that.
                reportPlay(playerReportParams,playlist, ksPlayItem, ActionReport.resume, lastReasonReported)
                return
            } else if (lastActionReported == ActionReport.none && lastReasonReported == ReasonReport.none ) {
                // The counter is incremented inside this log string template. Removing or editing
                // this log call would stop the counter from advancing, and periodic reports would
                // never be sent.
                Log.d("checkThreadDomo", "onPlayerThread: entered last. counter = ${++counter}")
                // A report goes out when the tick count reaches a multiple of the item type's
                // interval. For example, with an interval of 10 the report fires on tick 10.
                // reportPlay then resets counter to 0, so the next report comes 10 ticks later.
                if (counter > 0 && counter % KsCoreManager.getPlayReportInterval(ksPlayItem.itemType) == 0)
                {
                    Log.d("checkThreadDomo", "onPlayerThread: entered last. counter = $counter")
                    var reason = ""

                    // In the background the report is still sent, but it carries a text in
                    // errorMessage, which reportPlay writes into error_code. Picture-in-picture
                    // counts as foreground here.
                    if(KsCoreManager.isAppOnBackGround){
                        // The as? cast yields null when the application context is not a
                        // KsApplication. Since null != true, such apps always get the background
                        // text while in the background.
                        if((KsCoreManager.applicationContext as? KsApplication)?.isPiP != true){
                            reason = "report is send on thread but app is on BG"
                        }
                    }
                    // The background text goes in as errorMessage, not as a reason, so the last
                    // reason stays none and periodic counting continues.
                    reportPlay(playerReportParams,playlist, ksPlayItem, ActionReport.none, ReasonReport.none, reason)
                    return
                }
            } else {
                // Any other last state ends up here and is cleared without sending a report, for
                // example a resume, or a pause for another video. counter is not incremented on
                // this tick.
                lastActionReported = ActionReport.none
                lastReasonReported = ReasonReport.none
            }
        }
    }

    // Play
    @Synchronized
    fun reportPlay(
        playerReportParams: KsPlayer.PlayerReportParams?,
        playlist: Playlist,
        ksPlayItem: KsPlayItem,
        reportAction: ActionReport = ActionReport.none,
        reportReason: ReasonReport = ReasonReport.none,
        errorMessage: String = "",
        reportListener: ReportListener? = null
    ) {
        // When Domo is off, the listener is still called and no state changes, so a caller that
        // waits for onFinish gets it in every case.
        if (!KsCoreManager.isDomoEnabled) {
            reportListener?.onFinish()
            return
        }

        Log.d(
            "Audio_Debug",
            "reportPlay itemType = ${ksPlayItem.itemType} , domoPlay = ${ksPlayItem.domoPlay}"
        )
        // An empty playlist skips the report unless the item is SHORT or AUDIO; those types are
        // reported without a playlist. The listener is still called, and counter and the
        // last-report fields are left untouched.
        if (playlist.isEmpty && ksPlayItem.itemType != ItemType.SHORT && ksPlayItem.itemType != ItemType.AUDIO) {
            reportListener?.onFinish()
            return
        }
        Log.d(
            "checkTime",
            "reportPlay: Start"
        )
        Log.d(
            "checkKillReport",
            "PlayerReportsRepository reportPlay: START | thread = ${Thread.currentThread()}"
        )
        // Taken before the coroutine starts, so the event time is the time of the call, not the
        // time the IO thread gets to it.
        val timeStamp = System.currentTimeMillis()
        // Stored so that onPlayerThread can check whether a later tick belongs to the video that
        // was last reported.
        lasVcmId = ksPlayItem.videoVcmId
        // The ticks counted since the previous report are captured before the reset and sent as
        // play_time_from_last_event. For example, 10 periodic ticks since the last report give a
        // value of 10.
        val playFromLastEventReport = counter
        counter = 0
        // Last action and reason are recorded synchronously, so the next player tick sees them.
        lastActionReported = reportAction
        lastReasonReported = reportReason

        // Everything below runs on a GlobalScope coroutine that is not tied to any lifecycle, and
        // reportPlay returns before the map is built. @Synchronized covers only the state updates
        // above, not the sending.
        GlobalScope.launch(Dispatchers.IO) {
            Log.d(
                "checkKillReport",
                "PlayerReportsRepository reportPlay: scope.launch | thread = ${Thread.currentThread()}"
            )
            // Build the report map for the play event.
            val reportMap = KsCoreManager.prepareReport(EventType.play, timeStamp)

            // When prepareReport returns an empty map, nothing is sent, but the listener below is
            // still called.
            if (reportMap.isNotEmpty()) {
                withContext(Dispatchers.Default) {
                    // domoPlay values are applied first. Keys they fill are then no longer at
                    // none, so the player-derived values below never override them.
                    setDomoPlay(
                        ksPlayItem.domoPlay,
                        reportMap
                    )

                    // Create a new map only from missing fields that are not set.
                    val missingReportMap = LinkedHashMap<Name, SchemaObject>()
                    // Keys still at CustomReportValue.none are gathered into a separate map. The
                    // loop walks that map, which leaves reportMap free to be written while the
                    // keys are visited.
                    reportMap.forEach { (key: Name, schemaObject: SchemaObject) ->
                        if (schemaObject.reportValue == CustomReportValue.none) {
                            missingReportMap[key] = schemaObject
                        }
                    }

                    for (nameKey in missingReportMap.keys) {
                        when (nameKey) {

                            // The URL of the selected media is used first; when it is blank, the
                            // item's own URL is used instead.
                            Name.video_url -> {
                                val url = if (playlist.selectedMedia.url.isBlank()) {
                                    ksPlayItem.url
                                } else {
                                    playlist.selectedMedia.url
                                }
                                SchemaMapFactory.setReportValue(reportMap, nameKey, url)
                            }
                            Name.video_url_token -> SchemaMapFactory.setReportValue(
                                reportMap,
                                nameKey,
                                playlist.selectedMedia.token
                            )
                            // Uses the tick count captured before counter was reset, not the
                            // current counter.
                            Name.play_time_from_last_event -> SchemaMapFactory.setReportValue(
                                reportMap,
                                nameKey,
                                playFromLastEventReport
                            )

                            Name.player_state ->
                                SchemaMapFactory.setReportValue(
                                    reportMap,
                                    nameKey,
                                    ksPlayItem.playerState.name
                                )
                            // With action none the key is not written, so it stays at
                            // CustomReportValue.none in the map that is sent.
                            Name.action -> {
                                if (reportAction != ActionReport.none) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        reportAction.value
                                    )
                                }
                            }
                            // Same rule as action: a reason of none leaves the key unset.
                            Name.reason -> {
                                if (reportReason != ReasonReport.none) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        reportReason.value
                                    )
                                }
                            }
                            // Written when the action is change_display or the display is not off.
                            // So display_off is reported only together with change_display, while
                            // any other display value is always reported.
                            Name.display_on ->
                                if (!(reportAction != ActionReport.change_display && ksPlayItem.displayReport == DisplayReport.display_off)) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap, nameKey,
                                        ksPlayItem.displayReport.value
                                    )
                                }
                            // Position, original timestamp and video length are checked with
                            // Utils.isInvalidTimeValue, and invalid values become force_error.
                            // When playerReportParams is null, all the keys that depend on it stay
                            // unset.
                            Name.position_time -> {
                                if (playerReportParams != null) {
                                    val positionTime =
                                        if (Utils.isInvalidTimeValue(playerReportParams.position_time.toDouble())) {
                                            CustomReportValue.force_error
                                        } else {
                                            playerReportParams.position_time
                                        }
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        positionTime
                                    )
                                }
                            }
                            Name.original_timestamp -> {
                                if (playerReportParams != null) {
                                    // This local shadows the outer timeStamp. The event time
                                    // passed to prepareReport is not affected by it.
                                    val timeStamp =
                                        if (Utils.isInvalidTimeValue(playerReportParams.original_timestamp.toDouble())) {
                                            // For content of type videoins, an invalid timestamp
                                            // is left at none instead of being forced to an error.
                                            if (playlist.videoDetails.contentType == "videoins") {
                                                CustomReportValue.none
                                            } else {
                                                CustomReportValue.force_error
                                            }
                                        } else {
                                            playerReportParams.original_timestamp
                                        }
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        timeStamp
                                    )
                                }
                            }
                            Name.speed -> {
                                if (playerReportParams != null) {

                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        playerReportParams.speed
                                    )
                                }
                            }
                            Name.sequence_view_num -> {
                                if (playerReportParams != null) {

                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        playerReportParams.sequence_view_num
                                    )
                                }
                            }
                            // Filled only from the errorMessage text, such as the background note
                            // that onPlayerThread passes in; when that text is blank, the key
                            // stays unset.
                            Name.error_code -> {
                                if (errorMessage.isNotBlank()) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        errorMessage
                                    )
                                }
                            }
                            // No real container id is written here. PROMO and UNDEFINE items get
                            // force_error, and every other item type gets error.
                            Name.player_container_id ->
                                SchemaMapFactory.setReportValue(
                                    reportMap, nameKey,
                                    if (ksPlayItem.itemType != ItemType.PROMO && ksPlayItem.itemType != ItemType.UNDEFINE) {
                                        CustomReportValue.error
                                    } else {
                                        CustomReportValue.force_error
                                    }
                                )
                            Name.video_length -> {
                                if (playerReportParams != null) {
                                    val videoLength =
                                        if (Utils.isInvalidTimeValue(playerReportParams.video_length.toDouble())) {
                                            CustomReportValue.force_error
                                        } else {
                                            playerReportParams.video_length
                                        }
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        videoLength
                                    )
                                }
                            }
                            // A playerIndex of -1 leaves the key unset. Any other index is sent
                            // one-based, so index 0 is reported as 1.
                            Name.player_index ->
                                if (ksPlayItem.playerIndex != -1) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        ksPlayItem.playerIndex + 1
                                    )
                                }
                            else -> {
                                // Keys without a case here are logged. If such a key is mandatory
                                // and still at none, it is marked error; optional ones stay at
                                // none.
                                Log.d(
                                    "unsuccessful",
                                    "reportPlay: Unhandled PLAY key = ${nameKey}: "
                                )
                                if (reportMap[nameKey]?.reportValue == CustomReportValue.none && reportMap[nameKey]?.mandatory == true) {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        CustomReportValue.error
                                    )
                                }
                            }
                        }
                    }

                    // The outer withContext waits for this block, so onFinish below runs only
                    // after KsCoreManager.report has returned.
                    withContext(Dispatchers.IO) {
                        Log.d(
                            "Audio_Debug",
                            "KsCoreManager.report itemType = ${ksPlayItem.itemType} , domoPlay = ${ksPlayItem.domoPlay}"
                        )
                        KsCoreManager.report(EventType.play, reportMap)
                    }
                }
            }
            // onFinish runs on the main thread in every case, whether or not a report was sent.
            withContext(Dispatchers.Main) { reportListener?.onFinish() }
        }
    }

    // Ads

    @Synchronized
    fun reportAd(
        currentAd: Ad?,
        ksPlayItem: KsPlayItem,
        adPlayerReportParams: AdPlayer.AdPlayerReportParams,
        reportAction: ActionReport = ActionReport.none,
        reportReason: ReasonReport = ReasonReport.none,
        errorMessage: String = "",
        errorCode: Int = -1
    ) {
        // Unlike reportPlay, this does not touch lasVcmId, counter or the last action and reason,
        // so ad reports never change how onPlayerThread branches.
        if (KsCoreManager.isDomoEnabled) {
            Log.d(TAG, "reportAd: ")
            val timeStamp = System.currentTimeMillis()
            // No listener is taken here, so the caller is not told when the ad report has been
            // sent.
            GlobalScope.launch(Dispatchers.IO) {
                // Build the report map for the ads event.
                val reportMap = KsCoreManager.prepareReport(EventType.ads, timeStamp)

                if (reportMap.isNotEmpty()) {
                    withContext(Dispatchers.Default) {
                        // As in reportPlay, domoPlay values are applied first and take priority
                        // over the ad-derived values below.
                        setDomoPlay(
                            ksPlayItem.domoPlay,
                            reportMap
                        )
                        // Get all the fields that are not set and sets them according to the specific ads physical values.
                        val missingReportMap = LinkedHashMap<Name, SchemaObject>()
                        reportMap.forEach { (key: Name, schemaObject: SchemaObject) ->
                            if (schemaObject.reportValue == CustomReportValue.none) {
                                missingReportMap[key] = schemaObject
                            }
                        }
                        for (nameKey in missingReportMap.keys) {
                            when (nameKey) {
                                // network and type are always sent as fixed strings.
                                Name.network -> SchemaMapFactory.setReportValue(
                                    reportMap,
                                    nameKey,
                                    "dfp"
                                )
                                Name.type -> SchemaMapFactory.setReportValue(
                                    reportMap,
                                    nameKey,
                                    "video"
                                )
                                Name.sub_type -> {
                                    // The pod index comes from the current ad's pod info, or from
                                    // podIndexFallback when there is no ad or no pod info. Index 0
                                    // maps to preroll, any positive index to midroll, and a
                                    // negative index to an empty sub_type.
                                    val podIndex =
                                        currentAd?.adPodInfo?.podIndex ?: adPlayerReportParams.podIndexFallback
                                    val sub_type =
                                        when (podIndex) {
                                            0 -> "preroll"
                                            in 1..Int.MAX_VALUE -> "midroll"
                                            else -> ""
                                        }
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        sub_type
                                    )
                                }
                                // The content position is checked the same way as in reportPlay;
                                // an invalid value becomes force_error.
                                Name.position_time -> {
                                    val positionTime =
                                        if (Utils.isInvalidTimeValue(adPlayerReportParams.ksContentPositionInSeconds.toDouble())) {
                                            CustomReportValue.force_error
                                        } else {
                                            adPlayerReportParams.ksContentPositionInSeconds
                                        }
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        positionTime
                                    )
                                }
                                Name.creative_url -> {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        adPlayerReportParams.creative_url
                                    )
                                }
                                // This key and the pod keys below are read from currentAd, so they
                                // stay unset when there is no current ad or it has no pod info.
                                Name.creative_id ->
                                    currentAd?.creativeId?.let {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            it
                                        )
                                    }

                                Name.pod_id -> {
                                    SchemaMapFactory.setReportValue(
                                        reportMap,
                                        nameKey,
                                        adPlayerReportParams.pod_id
                                    )
                                }
                                Name.pod_index -> {
                                    currentAd?.adPodInfo?.let {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            it.podIndex
                                        )
                                    }
                                }
                                // toInt truncates the time offset toward zero, so for example 12.9
                                // is sent as 12.
                                Name.play_duration_till_pod -> {
                                    currentAd?.adPodInfo?.let {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            it.timeOffset.toInt()
                                        )
                                    }
                                }
                                Name.pod_ads_planned -> {
                                    currentAd?.adPodInfo?.let {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            it.totalAds
                                        )
                                    }
                                }
                                Name.pod_ad_position -> {
                                    currentAd?.adPodInfo?.let {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            it.adPosition
                                        )
                                    }
                                }
                                Name.player_index ->
                                    if (ksPlayItem.playerIndex != -1) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            ksPlayItem.playerIndex + 1
                                        )
                                    }
                                Name.action ->
                                    if (reportAction != ActionReport.none) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            reportAction.value
                                        )
                                    }

                                Name.reason ->
                                    if (reportReason != ReasonReport.none) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            reportReason.value
                                        )
                                    }
                                Name.error_message ->
                                    if (errorMessage.isNotBlank()) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            errorMessage
                                        )
                                    }

                                // -1 is the default value and means no code; any other code is
                                // sent as its decimal string.
                                Name.error_code ->
                                    if (errorCode != -1) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            errorCode.toString()
                                        )
                                    }
                                Name.ad_id ->
                                    if (adPlayerReportParams.ad_id.isNotBlank()) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            adPlayerReportParams.ad_id
                                        )
                                    }

                                Name.line_item_id -> {
                                    // The last entry in adWrapperIds is used. A null ad, null ids
                                    // or an empty list give an empty result, which leaves the key
                                    // unset.
                                    val line_item_id = currentAd?.adWrapperIds?.lastOrNull() ?: ""
                                    if (line_item_id.isNotEmpty()) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            line_item_id
                                        )
                                    }
                                }
                                Name.ad_unit_name ->
                                    if (adPlayerReportParams.ad_unit_name.isNotBlank()) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            adPlayerReportParams.ad_unit_name
                                        )
                                    }
                                else -> {
                                    Log.d(
                                        "unsuccessful",
                                        "reportAd: Unhandled ADS key = ${nameKey}: "
                                    )
                                    // Same fallback as in reportPlay: unhandled mandatory keys
                                    // still at none are marked error.
                                    if (reportMap[nameKey]?.reportValue == CustomReportValue.none && reportMap[nameKey]?.mandatory == true) {
                                        SchemaMapFactory.setReportValue(
                                            reportMap,
                                            nameKey,
                                            CustomReportValue.error
                                        )
                                    }
                                }
                            }
                        }

                        // The map is sent on IO once every key has been visited.
                        withContext(Dispatchers.IO) {
                            KsCoreManager.report(EventType.ads, reportMap)
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the last-report state, so the next zero-time tick is reported as a plain start.
     * counter is not reset here.
     */
    fun reset() {
        lastReasonReported = ReasonReport.none
        lastActionReported = ActionReport.none
        lasVcmId = ""
    }

    /**
     * Walks every key of the domoPlay JSON and writes its value into reportMap under the Name enum
     * constant with the same name.
     */
    internal fun setDomoPlay(domoPlay: JSONObject, reportMap: EnumMap<Name, SchemaObject>) {
        domoPlay.keys().forEach { key ->
            val name = try {
                // A key with no matching constant makes valueOf throw. It is logged, mapped to
                // undefined and skipped.
                Name.valueOf(key)
            } catch (e: Exception) {
                Log.d("KsCoreTag", "ERROR!! no enum for $key")
                Name.undefined
            }
            // A key whose name is literally undefined is skipped as well, because it matches the
            // sentinel value.
            if (name != Name.undefined && domoPlay.opt(name.name) != null) {
                val value = domoPlay.get(name.name)
                // The raw JSON value is passed as it is, of whatever type the JSON holds, and it
                // replaces any value that prepareReport had already set.
                SchemaMapFactory.setReportValue(reportMap, name, value)
            }
        }
    }

}
