/*
 * Turns a play request into a ready-to-play item. A request with a URL is accepted as it is. A
 * request with video, channel and gallery IDs fetches a playlist, then an EPG for live streams
 * when enabled, and then works out clip bounds and the item type. Results land in the shared
 * mutable fields playlist, epg and ksPlayItem, which getAdsPolicy, setItemType and handleToken
 * read later. Completion goes through an OnPreparedListener, which prepare keeps in prepareHandler
 * so that reset can detach it. fetchToken and prepareMediaSource are separate steps that report
 * through a listener too, signing the stream URL and aligning seekTo with the HLS playlist start.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.content.Context
import android.util.ArrayMap
import android.util.Log
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.source.MediaSource
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.playList.Media
import com.jalnovan.kscore.ksplayer.model.playList.NextEpisodeFactory
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.user.UserManager
import org.json.JSONObject

class KsPlayerHelper(val context: Context) {
    internal val playerNetworkManager = PlayerNetworkManager(context)
    /**
     * Starts as an empty Playlist and is replaced by fetchPlaylist; setItemType and getAdsPolicy
     * read whatever playlist was stored last.
     */
    var playlist: Playlist = Playlist(JSONObject())
    var epg: Epg = Epg(JSONObject())
    /**
     * Read by getAdsPolicy and setItemType, and written by handleToken (url) and
     * prepareMediaSource (seekTo); prepare writes clip bounds on the item passed to it, not on
     * this field.
     */
    var ksPlayItem = KsPlayItem()
    /**
     * Only the callbacks started in prepare call it, with ?., so after reset sets it to null their
     * late results are dropped.
     */
    var prepareHandler: OnPreparedListener? = null

    /**
     * The same IV is used for every decrypt and encrypted post in this class.
     */
    private val iv = "theExact16Chars="

    /**
     * Checks run in order and the first match wins, so any of the item, config, playlist or
     * item-type checks forces NO_ADS before the user's policy is consulted.
     */
    fun getAdsPolicy(): VideoAdsPolicy {
        if (!ksPlayItem.withAds) {
            return VideoAdsPolicy.NO_ADS
        }
        if (KsCoreConfig.params.advertising.dfpAdTag.isBlank()){
            return VideoAdsPolicy.NO_ADS
        }else if (!playlist.videoDetails.hasAds) {
            return VideoAdsPolicy.NO_ADS
        } else if (ksPlayItem.itemType == ItemType.UNDEFINE) {
            return VideoAdsPolicy.NO_ADS
        } else if (ksPlayItem.itemType == ItemType.PROMO) {
            return VideoAdsPolicy.NO_ADS
        }else if (ksPlayItem.itemType == ItemType.SHORT){
            return VideoAdsPolicy.NO_ADS
        }else if (UserManager.getUserAdsPolicy() == VideoAdsPolicy.NO_ADS) {
            return VideoAdsPolicy.NO_ADS
        }else if (UserManager.getUserAdsPolicy() == VideoAdsPolicy.JUST_PREROLLS){
            return Utils.getPolicyByItemTypeForPrerolls(ksPlayItem.itemType)
        } else if(UserManager.getUserAdsPolicy() == VideoAdsPolicy.ALL_ADS) {
            // Playlists take precedence over the item type only when the user allows all ads.
            if (ksPlayItem.isPlaylist){
                return VideoAdsPolicy.PLAYLIST
            }
            return Utils.getPolicyByItemTypeForAllAds(ksPlayItem.itemType)
        }else {
            return VideoAdsPolicy.ALL_ADS
        }
    }


    /**
     * A non-blank URL wins over IDs; with neither a URL nor all three IDs the listener gets error
     * 10 synchronously, and the network branch reports asynchronously.
     */
    fun prepare(ksPlayItem: KsPlayItem, handler: OnPreparedListener) {
        prepareHandler = handler
        Log.d("videocheck", "KsPlayerHelper prepare")
        when {
            ksPlayItem.url.isNotBlank() -> {
                Utils.log(message = "play by url")
                // Case 1: URL is valid, prepare to play
                if (ksPlayItem.itemType == ItemType.UNDEFINE) {
                    setItemType()
                }
                prepareHandler?.onPrepared()
            }
            ksPlayItem.videoVcmId.isNotBlank() && ksPlayItem.channelId.isNotBlank() && ksPlayItem.galleryChannelId.isNotBlank() -> {
                Utils.log(message = "play by ID")
                // Case 2: Get video data using VideoVcmID then prepare
                fetchPlaylist(ksPlayItem.videoVcmId, ksPlayItem.channelId, ksPlayItem.galleryChannelId, object : PlayerHttpResponseCallback {
                    override fun onSuccess() {
                        // Fills the item's domoPlay from the fresh playlist before clip bounds are
                        // set.
                        validate(ksPlayItem.domoPlay, playlist)

                        // The EPG is fetched only when the playlist is live, its details enable
                        // EPG, and the item asked for it; otherwise the clip comes from the
                        // selected media.
                        if (playlist.isLive && playlist.videoDetails.extraParams.showEPG && ksPlayItem.epg) {
                            fetchEpg(object : PlayerHttpResponseCallback {
                                override fun onSuccess() {
                                    Log.d("videocheck", "KsPlayerHelper epg response")
                                    if (epg.isNotEmpty()) {
                                        // An empty current programme leaves clipIn and clipOut
                                        // untouched, so setItemType then sees clipIn as the item
                                        // already had it.
                                        val epgItem = epg.currentLiveItem().takeIf { it.isNotEmpty() }
                                        if (epgItem != null) {
                                            ksPlayItem.clipIn = epgItem.startTime
                                            ksPlayItem.clipOut = epgItem.endTime
                                        }
                                    }

                                    if (ksPlayItem.itemType == ItemType.UNDEFINE) {
                                        setItemType()
                                    }
                                    prepareHandler?.onPrepared()
                                }

                                override fun onError(errorCode: Int, show: Boolean) {
                                    prepareHandler?.onError(errorCode, show)
                                }
                            })
                        } else {
                            // duration is multiplied by 1000 to match startIn; for example,
                            // startIn 5000 and duration 60 give clipIn 5000 and clipOut 65000,
                            // while startIn 0 gives 0 and 60000.
                            if(playlist.selectedMedia.startIn > 0L) {
                                ksPlayItem.clipIn = playlist.selectedMedia.startIn
                                ksPlayItem.clipOut = playlist.selectedMedia.startIn + playlist.selectedMedia.duration * 1000
                            } else {
                                ksPlayItem.clipIn = 0
                                ksPlayItem.clipOut = playlist.selectedMedia.duration * 1000
                            }
                            if (ksPlayItem.itemType == ItemType.UNDEFINE) {
                                setItemType()
                            }
                            prepareHandler?.onPrepared()
                        }

                    }

                    override fun onError(errorCode: Int, show: Boolean) {
                        prepareHandler?.onError(errorCode, show)
                    }
                })
            }
            else -> {
                prepareHandler?.onError(10, true)
            }
        }
    }

    /**
     * Builds the playlist URL from placeholders, then accepts either an encrypted string or a
     * plain JSON response, and treats an empty Playlist as error 10.
     */
    private fun fetchPlaylist(vcmId: String, channelId: String, galleryId: String, handler: PlayerHttpResponseCallback) {
        Log.d("videocheck", "KsPlayerHelper fetchPlaylist")
        Utils.log(message = "fetchPlaylist")
        val playlistUrl = KsCoreConfig.sources.playlistUrl
        if (playlistUrl.isNotEmpty()) {
            // The cast consumer is used only while a cast state other than none is active and it
            // is non-blank; the chosen value is also stored on the playlist.
            val consumer = if (CastManager.getSharedInstance(context).castState.value != PlayerCastState.none && KsCoreManager.castConsumer.isNotBlank()) KsCoreManager.castConsumer else KsCoreManager.consumer
            val url = playlistUrl
                .replace("%VCM_ID%", vcmId)
                .replace("%CHANNEL_ID%", channelId)
                .replace("%GALLERY_ID%", galleryId)
                .replace("%CONSUMER%", consumer)
            playerNetworkManager.get(url, object : PlayerHttpResponseCallback {
                override fun onSuccess(response: String) {
                    Log.d("videocheck->::   ", "KsPlayerHelper playlist $response")
                    Utils.log(message = "get keys for playlist")
                    // Tries the note1_n key first and falls back to note1_o only when the first
                    // decrypt gives empty data.
                    val key = KsCoreManager.playerKeys["note1_n"]!!
                    var data = Utils.decrypt(key, iv, response)
                    if (!Utils.isNotEmpty(data)) {
                        val keyO = KsCoreManager.playerKeys["note1_o"]!!
                        data = Utils.decrypt(keyO, iv, response)
                    }
                    playlist = Playlist(data).also {
                        it.consumer = consumer
                        // A next episode supplied by the caller overrides whatever the fetched
                        // playlist carries.
                        if (with(NextEpisodeFactory) { ksPlayItem.nextEpisode.isNotEmpty() }) {
                            it.nextEpisode = ksPlayItem.nextEpisode
                        }
                    }
                    if(!playlist.isEmpty) {
                        handler.onSuccess()
                    } else {
                        handler.onError(10, true)
                    }
                }
                override fun onSuccess(response: JSONObject) {
                    Log.d("videocheck->response ::::::   ", "KsPlayerHelper playlist $response")
                    Utils.log(message = "playlist onSuccess")
                    playlist = Playlist(response).also {
                        it.consumer = consumer
                        if (with(NextEpisodeFactory) { ksPlayItem.nextEpisode.isNotEmpty() }) {
                            it.nextEpisode = ksPlayItem.nextEpisode
                        }
                    }
                    if(!playlist.isEmpty) {
                        handler.onSuccess()
                    } else {
                        handler.onError(10, true)
                    }
                }
                override fun onError(errorCode: Int, show: Boolean) {
                    // The show flag from the network layer is discarded and always passed on as
                    // true.
                    handler.onError(errorCode, true)
                }
            })
        }
    }

    /**
     * Posts the device, app and media details encrypted with the note3 key; both response shapes
     * end in handleToken, and the string form is decrypted with the same key and IV first.
     */
    fun fetchToken(media: Media, videoVcmid:String, handle: OnPreparedListener) {
        Log.d("videocheck", "KsPlayerHelper fetchToken")
        Utils.log(message = "fetchToken")
        val tokenUrl = KsCoreConfig.sources.tokenUrl
        val body = ArrayMap<String, Any>().apply {
            put("da", KsCoreManager.appId)
            put("du", KsCoreManager.getDeviceId())
            put("et", "ngt")
            put("na", Utils.getAppVersionStringName(context))
            put("rv", media.cdn)
            put("lp", media.url)
            put("dv", videoVcmid)
            // The account entry is added only for a non-null, non-blank account ID.
            UserManager.getAccountIdOrNull()?.takeIf { it.isNotBlank() }?.let { put("dac", it) }
        }

        playerNetworkManager.postEncrypted(
            tokenUrl, body, KsCoreManager.playerKeys["note3"]!!, iv,
            object : PlayerHttpResponseCallback {
                override fun onSuccess(response: JSONObject) {
                    handleToken(response, media, handle)
                }

                override fun onSuccess(response: String) {
                    val data = Utils.decrypt(KsCoreManager.playerKeys["note3"]!!, iv, response)
                    handleToken(data, media, handle)
                }

                override fun onError(errorCode: Int, show: Boolean) {
                    handle.onError(errorCode, true)
                }
            })
    }


    /**
     * Appends the token to the media URL and stores the result on ksPlayItem.url; without a token,
     * the caseId picks the error code.
     */
    fun handleToken(token: JSONObject, media: Media, handler: OnPreparedListener){
        val response = Utils.validateToken(token)
        media.token = response["token"] as? String ?: ""
        when {
            media.token.isNotBlank() -> {
                // For example, "a.m3u8" becomes "a.m3u8?T", while "a.m3u8?x=1" becomes
                // "a.m3u8?x=1&T".
                val separator = if (media.url.contains("?")) "&" else "?"
                ksPlayItem.url = media.url + separator + media.token
                handler.onPrepared()
            }
            response["caseId"] == Utils.FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT -> {
                // The same subscription case yields 16 when a user exists and 13 otherwise.
                val errorCode = if (UserManager.isUserExist()) 16 else 13
                handler.onError(errorCode, true)
            }
            response["caseId"] == Utils.FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID -> {
                handler.onError(21, true)
            }
            else -> {
                handler.onError(10, true)
            }
        }
    }

    /**
     * Replaces epg with the parsed JSON response before signalling success, so callbacks read the
     * new schedule.
     */
    fun fetchEpg(handler: PlayerHttpResponseCallback) {
        Log.d("videocheck", "KsPlayerHelper fetchEpg")
        Utils.log(message = "fetchEpg")
        val epgUrl = KsCoreConfig.sources.epgUrl
        playerNetworkManager.get(epgUrl, object : PlayerHttpResponseCallback {
            override fun onSuccess(response: JSONObject) {
                epg = Epg(response)
                handler.onSuccess()
            }
            override fun onError(errorCode: Int, show: Boolean) {
                handler.onError(errorCode, show)
            }
        })
    }

    /**
     * Order matters: the first true branch wins, so a live playlist with startIn above 0 is
     * START_OVER even when clipIn is set, and only a live one with startIn 0 and clipIn above 0
     * becomes EPG_LIVE.
     */
    internal fun setItemType() {
        Log.d("videocheck", "KsPlayerHelper setItemType")
        ksPlayItem.itemType = when {
            playlist.isEmpty -> ItemType.UNDEFINE
            playlist.isNotLive -> ItemType.VOD
            playlist.selectedMedia.startIn > 0 -> ItemType.START_OVER
            ksPlayItem.clipIn > 0 -> ItemType.EPG_LIVE
            else -> ItemType.LIVE
        }
    }

    /**
     * Prepares the source just to read its first timeline, adjusts seekTo, then releases it; only
     * exceptions thrown synchronously by prepareSource reach the catch.
     */
    fun prepareMediaSource(mediaSource: MediaSource, handler: OnPreparedListener) {
        Log.d("videocheck", "KsPlayerHelper prepareMediaSource")
        try {
            mediaSource.prepareSource(object : MediaSource.MediaSourceCaller {
                override fun onSourceInfoRefreshed(source: MediaSource, timeline: Timeline) {

                    Log.d("videocheck", "KsPlayerHelper prepareMediaSource onSourceInfoRefreshed")
                    // HLS startTimeUs is in microseconds and is divided by 1000 to give
                    // milliseconds; non-HLS manifests, an empty timeline or a missing playlist
                    // give 0.
                    val startTimeMs : Long = if (!timeline.isEmpty) {
                        val window = timeline.getWindow(0, Timeline.Window())
                        val manifest = window.manifest
                        if (manifest is HlsManifest) {
                            (manifest as? HlsManifest)?.mediaPlaylist?.startTimeUs?.div(1000)
                        } else {
                            0L
                        } ?: 0L
                    } else {
                        0L
                    }
                    // Adjust seekTo relative to the HLS playlist start time
                    if (startTimeMs > 0 && ksPlayItem.clipIn > startTimeMs) {
                        // For example, a playlist start of 5000 ms and clipIn 12000 give seekTo
                        // 7000; with a start of 0, or clipIn not past the start, seekTo keeps its
                        // value.
                        ksPlayItem.seekTo = ksPlayItem.clipIn - startTimeMs
                    }
                    // Releases with the same caller object passed to prepareSource before
                    // reporting.
                    mediaSource.releaseSource(this)
                    handler.onPrepared()
                }
            }, null, PlayerId.UNSET)
        } catch (ex: Exception) {
            Log.d("prepareError", "prepareMediaSource: ${ex.cause} | ${ex.message}")
            handler.onError(10, true)
        }
    }

    /**
     * Edits target in place and only when it is empty, so values the caller already supplied are
     * never overwritten.
     */
    private fun validate(target: JSONObject, playlist: Playlist) {
        if (target.length() == 0) {
            if (Utils.isNotEmpty(playlist.domoPlay)) {
                // Copies every key of the playlist's domoPlay; when it is empty, only content_type
                // and item_id from the video details are set.
                val keys = playlist.domoPlay.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    target.put(key, playlist.domoPlay[key])
                }
            } else {
                target.put("content_type", playlist.videoDetails.contentType)
                target.put("item_id", playlist.videoDetails.guid)
            }
        }
    }

    /**
     * Restores a fresh item and empty playlist with the default time frame and detaches the
     * listener; epg keeps its last value.
     */
    fun reset(){
        Log.d("videocheck", "KsPlayerHelper reset and prepareHandler = null")
        ksPlayItem = KsPlayItem()
        playlist = Playlist(JSONObject()).apply { streamTimeFrame = StreamTimeFrame.DEFAULT }
        prepareHandler = null
    }
}
