/*
 * Drives a Google Cast session through a single shared instance: it obtains the shared CastContext
 * on a background executor, registers itself for session events and a cast-state listener, and
 * mirrors what it learns into a LiveData of PlayerCastState. Casting goes through cast, which
 * needs a held session and a state other than none. An item without a URL is first prepared
 * through KsPlayerHelper, with a token fetch for protected content, before play builds the media
 * info and loads it on the remote client. The load result and later session events move the state
 * among none, connecting, connected, mediaLoading and casting.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerHelper
import com.jalnovan.kscore.ksplayer.helpers.OnPreparedListener
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.user.UserManager

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * Built only through the companion, which hands ::CastManager and the Context to SingletonHolder.
 */
class CastManager private constructor(val context: Context) : SessionManagerListener<CastSession> {

  /**
   * Null until a session starts, resumes or is picked up by startConnectionListener, and set back
   * to null when the session ends.
   */
  private var mCastSession: CastSession? = null
  /**
   * Stays null until the asynchronous lookup in init succeeds; until then isConnected returns
   * false and the listener calls do nothing.
   */
  private var mCastContext: CastContext? = null
  companion object : SingletonHolder<CastManager, Context>(::CastManager)
  private val helper = KsPlayerHelper(context)
  /**
   * Starts at none, and only setState writes it.
   */
  private val _castState = MutableLiveData<PlayerCastState?>(PlayerCastState.none)
  val castState = _castState as LiveData<PlayerCastState?>

  private fun getRemoteMediaClient(): RemoteMediaClient? {
    return mCastSession?.remoteMediaClient
  }

  fun getCurrentVcmId(): String {
    try {
      // The vcmId comes from the custom data that play attached to the load. Any missing client,
      // status, media info or custom data gives an empty string, and so does a missing key, since
      // JSONObject.getString throws and the catch swallows it.
      return getRemoteMediaClient()?.mediaStatus?.mediaInfo?.customData?.getString("vcmId") ?: ""
    } catch (e: Exception) {
    }
    return ""
  }

  private fun getPlayerState(): Int {
    // -1 means there is no remote client; the session callbacks map it to none.
    return getRemoteMediaClient()?.playerState ?: -1
  }

  private fun isConnected(): Boolean {
    // Asks the session manager instead of reading mCastSession, so it reflects the framework's
    // current session even before the field is set.
    return mCastContext?.sessionManager?.currentCastSession?.isConnected ?: false
  }

  private fun setState(state: PlayerCastState) {
    Log.d("castCheck", "setLiveDataState: $state")
    // Skips equal values so observers are not notified again for an unchanged state.
    if (castState.value != state) {
      _castState.value = state
    }
  }

  /**
   * A single background thread that is passed to CastContext.getSharedInstance.
   */
  val castExecutor: Executor = Executors.newSingleThreadExecutor()

  init {
    // If the task failed, it.result throws; the catch swallows that and mCastContext stays null,
    // so no listeners are registered.
    CastContext.getSharedInstance(context, castExecutor).addOnCompleteListener {
      try {
        mCastContext = it.result
        startConnectionListener()
      } catch (e: Exception) {
      }
    }
  }

  fun cast(ksPlayItem: KsPlayItem, seekTo: Long, playlist: Playlist) {
    ksPlayItem.let { mediaItem ->
      if (mCastSession != null && castState.value != PlayerCastState.none) {
        setState(PlayerCastState.mediaLoading)
        if (mediaItem.url.isBlank()) {
          getNewPlaylist(ksPlayItem, object : OnPreparedListener {
            override fun onPrepared() {
              // Plays the helper's prepared item and playlist, not the ones passed to cast.
              play(helper.ksPlayItem, seekTo, helper.playlist)
            }

            // Nothing to cast: back to connected, as a failed load does.
            override fun onError(messageType: Int, showMessage: Boolean) {
              setState(PlayerCastState.connected)
            }
          })
        } else {
          play(mediaItem, seekTo, playlist)
        }
      }
    }
  }

  private fun play(ksPlayItem: KsPlayItem, seekTo: Long, playlist: Playlist) {
    // These three values go into the load's JSON custom data and also, as strings, into the
    // metadata; getCurrentVcmId reads vcmId back from the custom data.
    val customData = hashMapOf(
      "accountId" to (UserManager.getAccountIdOrNull() ?: ""),
      "deviceId" to KsCoreManager.getDeviceId(),
      "vcmId" to ksPlayItem.videoVcmId
    )
    val jsonObject = (customData as Map<*, *>?)?.let { JSONObject(it) }
    val mediaType = MediaInfo.STREAM_TYPE_BUFFERED

    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
      putString(
        MediaMetadata.KEY_TITLE,
        playlist.videoDetails.programName.let { if (it.isBlank()) playlist.videoDetails.episodeName else it }
      )
      putString(MediaMetadata.KEY_SUBTITLE, playlist.videoDetails.extraInfo)
      addImage(WebImage(Uri.parse(playlist.videoDetails.picUrl)))
      customData.keys.forEach { key ->
        putString(key, customData[key] ?: "")
      }
    }

    val mediaInfo = MediaInfo.Builder(ksPlayItem.url)
      .setStreamType(if (playlist.isLive) MediaInfo.STREAM_TYPE_LIVE else mediaType)
      .setContentType(playlist.selectedMedia.mimeType)
      .setMetadata(movieMetadata)
      .setStreamDuration(playlist.selectedMedia.duration * 1000)
      .setCustomData(jsonObject)
      .build()

    // A successful completion reports play and sets casting; a failed one returns to connected.
    getRemoteMediaClient()?.load(
      MediaLoadRequestData.Builder()
        .setMediaInfo(mediaInfo)
        .setCurrentTime(seekTo)
        .build()
    )?.addStatusListener {
      Log.d(
        "castCheckListener",
        "remoteMediaClient StatusListener onComplete $it"
      )
      if (!it.isSuccess) {
        setState(PlayerCastState.connected)
        return@addStatusListener
      }
      // apply marks the passed item itself with the cast player state before it is reported.
      PlayerReportsRepository().reportPlay(
        playerReportParams = null,
        playlist,
        ksPlayItem.apply { playerState = PlayerState.cast },
        ActionReport.none,
        ReasonReport.none
      )
      setState(PlayerCastState.casting)
    }
  }

  /**
   * Stores the item on the helper and prepares it. For protected content it also fetches a token
   * for the selected media before calling hanler.onPrepared, and an error from either step reaches
   * hanler.onError.
   */
  private fun getNewPlaylist(ksPlayItem: KsPlayItem, hanler: OnPreparedListener) {
    helper.ksPlayItem = ksPlayItem
    helper.prepare(ksPlayItem, object : OnPreparedListener {
      override fun onPrepared() {
        if (helper.playlist.videoDetails.extraParams.protectedContent) {
          // isCleanMedia decides which media selectMedia returns, and the token is fetched for
          // that media.
          helper.playlist.selectMedia(ksPlayItem.isCleanMedia).let {
            helper.fetchToken(
              it, ksPlayItem.videoVcmId, object : OnPreparedListener {
                override fun onPrepared() {
                  hanler.onPrepared()
                }

                override fun onError(messageType: Int, showMessage: Boolean) {
                  hanler.onError(messageType, showMessage)
                }
              }
            )
          }
        } else {
          hanler.onPrepared()
        }
      }

      override fun onError(messageType: Int, showMessage: Boolean) {
        hanler.onError(messageType, showMessage)
      }
    })
  }

  fun startConnectionListener() {
    Log.d(
      "castCheck",
      "initCast: ${mCastContext} | isConnected = ${isConnected()}}"
    )
    // Resets to none only when nothing is connected; a connected state is left for the session
    // callbacks to refine.
    if (!isConnected()) {
      setState(PlayerCastState.none)
    }
    // Removing first keeps repeated calls from registering the same listeners twice.
    stopConnectionListener()
    mCastContext?.addCastStateListener(mCastStateListener)
    mCastContext?.sessionManager?.addSessionManagerListener(this, CastSession::class.java)

    // Picks up a session that already exists, such as one connected before this manager started
    // listening.
    if (mCastSession == null) {
      mCastSession = mCastContext?.sessionManager?.currentCastSession
    }
  }

  /**
   * Lazy so that a single instance exists and the same object is passed to add and remove.
   */
  private val mCastStateListener by lazy {
    CastStateListener { state ->
      Log.d("castCheck", "CastStateListener state = $state")
      // Other states, including CONNECTED, are ignored here; the session callbacks set connected
      // and casting.
      when (state) {
        CastState.CONNECTING -> setState(PlayerCastState.connecting)
        CastState.NOT_CONNECTED, CastState.NO_DEVICES_AVAILABLE -> {
          // Clears the helper's prepared data whenever the device disconnects or no devices are
          // available.
          helper.reset()
          setState(PlayerCastState.none)
        }
      }
    }
  }

  /**
   * Removes the cast state and session listeners; startConnectionListener adds them again.
   */
  fun stopConnectionListener() {
    mCastContext?.removeCastStateListener(mCastStateListener)
    mCastContext?.sessionManager?.removeSessionManagerListener(this, CastSession::class.java)
  }

  override fun onSessionEnded(session: CastSession, error: Int) {
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionEnded | error = ${error} | isConnected = ${isConnected()}}"
    )
    // Without a session, cast refuses to load until a new session starts.
    mCastSession = null
    setState(PlayerCastState.none)
  }

  override fun onSessionResumeFailed(session: CastSession, error: Int) {
    // Only logs, leaving the state unchanged.
    Log.d(
      "castCheckError",
      "SessionManagerListener onSessionResumeFailed | error = ${error} | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {

    Log.d(
      "castCheck",
      "SessionManagerListener onSessionResumed | isConnected = ${isConnected()}} | playerState = ${getPlayerState()} | remoteMediaClient = ${getRemoteMediaClient()} | remoteMediaClient.mediaStatus = ${getRemoteMediaClient()?.mediaStatus}"
    )

    if (mCastSession != session) {
      mCastSession = session
    }
    // Sets connected first. The range covers the playing, paused, buffering and loading player
    // states, which switch to casting, while idle stays connected and -1 falls back to none.
    setState(PlayerCastState.connected)
    when (getPlayerState()) {
      in MediaStatus.PLAYER_STATE_PLAYING..MediaStatus.PLAYER_STATE_LOADING ->
        setState(
          PlayerCastState.casting
        )
      -1 -> setState(PlayerCastState.none)
    }
  }

  override fun onSessionResuming(session: CastSession, sessionId: String) {
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionResuming | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionStarted(session: CastSession, sessionId: String) {
    if (mCastSession != session) {
      mCastSession = session
    }
    // Uses the same state mapping as onSessionResumed.
    setState(PlayerCastState.connected)
    when (getPlayerState()) {
      in MediaStatus.PLAYER_STATE_PLAYING..MediaStatus.PLAYER_STATE_LOADING ->
        setState(
          PlayerCastState.casting
        )
      -1 -> setState(PlayerCastState.none)
    }
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionStarted | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionStarting(session: CastSession) {
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionStarting | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionStartFailed(session: CastSession, error: Int) {
    Log.d(
      "castCheckError",
      "SessionManagerListener onSessionStartFailed | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionEnding(session: CastSession) {
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionEnding | isConnected = ${isConnected()}}"
    )
  }

  override fun onSessionSuspended(session: CastSession, reason: Int) {
    Log.d(
      "castCheck",
      "SessionManagerListener onSessionSuspended | isConnected = ${isConnected()}}"
    )
  }

}
