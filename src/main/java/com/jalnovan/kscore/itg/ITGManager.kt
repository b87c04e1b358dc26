/*
 * Attaches an interactive overlay to a KsPlayerView. The constructor registers this object for the
 * player view's callbacks, and each onInitialized runs shouldInitItg and then initITG. initITG
 * builds a CustomITGPlaybackComponent and an ITGMedia3LeanbackPlayerAdapter, passes targeting
 * values from the playlist and DMP client into init, and reports the player ready. onKilled
 * releases the adapter and drops both references, after which closeAd and saveInstanceState do
 * nothing.
 */
package com.jalnovan.kscore.itg

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.dmp.DMPManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import com.jalnovan.kscore.user.UserManager
import com.valnolio.inthegametv.integration.ITGMedia3LeanbackPlayerAdapter
import com.valnolio.inthegametv.integration.ITGPlaybackComponent
import com.valnolio.inthegametv.network.ITGEnvironment
import java.lang.ref.WeakReference
import java.net.URLEncoder

open class ITGManager(
    ksPlayerView: KsPlayerView,
    activity: FragmentActivity,
    private val onITGInitialized: (() -> Unit)? = null
) : ItgListener {

    private val TAG = "ITGManager"

    /**
     * Weak references keep this manager from holding the view or activity alive; each getter below
     * returns null once its target is collected or was never set.
     */
    private var mKsPlayerView: WeakReference<KsPlayerView>? = null
    private var mActivity: WeakReference<FragmentActivity>? = null
    private var mExternalVideoContainer: WeakReference<ViewGroup>? = null

    private var mITGComponent: WeakReference<CustomITGPlaybackComponent>? = null
    private var mITGPlayerAdapter: WeakReference<ITGMedia3LeanbackPlayerAdapter>? = null

    /**
     * Null until initITG has run, after onKilled, or once the component has been collected.
     */
    val ITGComponent: CustomITGPlaybackComponent?
        get() = mITGComponent?.get()

    val ITGPlayerAdapter: ITGMedia3LeanbackPlayerAdapter?
        get() = mITGPlayerAdapter?.get()

    private val ksPlayerView: KsPlayerView?
        get() = mKsPlayerView?.get()

    private val activity: FragmentActivity?
        get() = mActivity?.get()

    private val externalVideoContainer: ViewGroup?
        get() = mExternalVideoContainer?.get()

    init {
        mKsPlayerView = WeakReference(ksPlayerView)
        mActivity = WeakReference(activity)
        externalVideoContainer?.let {
            mExternalVideoContainer = WeakReference(it)
        }
        ksPlayerView.registerItgCallbacks(this)
    }

    private fun initITG() {
        Log.d(TAG, "initITG: ")
        // If the activity or player view is gone, setup stops and onITGInitialized is not invoked.
        val currentActivity = activity ?: return
        val playerView = ksPlayerView ?: return

        val videoContainer = externalVideoContainer

        val context: Context = playerView.context
        val itgComponent = CustomITGPlaybackComponent(context)
        itgComponent.id = View.generateViewId()

        mITGComponent = WeakReference(itgComponent)
        playerView.setItgComponent(itgComponent)

        // Falls back to the player view's own video container when no external container is held.
        val playerAdapter = ITGMedia3LeanbackPlayerAdapter(videoContainer ?: playerView.videoContainer)
        mITGPlayerAdapter = WeakReference(playerAdapter)

        // Only send ppid if we have a valid id
        val ppid = DMPManager.getClient()?.userData?.userId

        // The %GUID% placeholder is filled with the play item's videoVcmId, not with the guid read
        // below.
        val custParams = buildItgCustParams(playerView.playlist.custParams, playerView.ksPlayItem.videoVcmId)
        val itgConfigParams = KsCoreConfig.params
        val itgEnvKey = itgConfigParams.itgApiKey
        val guid = playerView.playlist.videoDetails.guid
        val wvc = playerView.playlist.virtualChannels
        // ppid is added only when non-blank, so otherwise the key is absent rather than empty.
        val vars = buildMap<String, Any?> {
            put("custParams", custParams)
            put("iu", playerView.playlist.iu)
            if (!ppid.isNullOrBlank()) {
                put("ppid", ppid)
            }
        }
        Log.d(TAG, "initITG: vars = $vars")

        itgComponent.init(currentActivity, playerAdapter, itgEnvKey, guid, itgEnvironment, null, wvc, vars, null, false)
        playerAdapter.onPlayerReady(playerView.exoPlayer as Player)
        playerView.setTerminal("ITG VIRTUAL CHANNELS: ${playerView.playlist.virtualChannels}")
        onITGInitialized?.invoke()
    }

    /**
     * Example: with audiences [a, b] and user id u1, the extras are &interests=a,b&smu=u1,
     * appended URL-encoded as %26interests%3Da%2Cb%26smu%3Du1. An empty audience list still adds
     * &interests=, and a throwing audiences call drops only that part. Without a DMP client,
     * getCustParams's result is returned unchanged.
     */
    private fun buildItgCustParams(rawCustParams: String, guid: String): String {
        var custParams = KsCoreManager.getCustParams(rawCustParams.replace("%GUID%", guid))
        val extraCustParams = StringBuilder()

        DMPManager.getClient()?.let { client ->
            try {
                extraCustParams.append("&interests=" + client.gam.audiences().joinToString(","))
            } catch (e: Exception) {
                Log.e(TAG, "buildItgCustParams: failed to fetch DMP audiences", e)
            }

            val userId = client.userData?.userId
            if (!userId.isNullOrBlank()) {
                extraCustParams.append("&smu=").append(userId)
            }
        }

        val extraCustParamsText = extraCustParams.toString()
        if (extraCustParamsText.isNotEmpty()) {
            custParams += URLEncoder.encode(extraCustParamsText, "UTF-8")
        }

        return custParams
    }

    /**
     * Every check must pass: the player view and activity are still alive, the ad rules allow live
     * or on-demand play, the user is not paying, hasAds is exactly true (null counts as no ads),
     * and the API key is non-blank.
     */
    open fun shouldInitItg(): Boolean {
        Log.d(TAG, "shouldInitItg: ")
        val playerView = ksPlayerView ?: return false
        activity ?: return false
        if(!Utils.shouldInitItgByAdRules(playerView.isLive)) return false
        if(UserManager.isPayingUser()) return false
        if (playerView.playlist.videoDetails.hasAds != true) return false
        val itgApiKey = KsCoreConfig.params.itgApiKey
        return itgApiKey.isNotBlank()
    }

    fun closeAd() {
        ITGComponent?.closeAd()
    }

    // ItgListener

    override fun onInitialized() {
        Log.d(TAG, "onInitialized: ")
        if (shouldInitItg()) {
            initITG()
        }
    }

    /**
     * The adapter is released before the references are cleared, since ITGPlayerAdapter reads
     * through them.
     */
    override fun onKilled() {
        Log.d(TAG, "onKilled:")
        ITGPlayerAdapter?.onPlayerReleased()
        mITGComponent = null
        mITGPlayerAdapter = null
    }

    fun saveInstanceState(outState: Bundle) {
        ITGComponent?.onSaveInstanceState(outState)
    }

    /**
     * itgEnvironment is shared by all instances and read when initITG calls init, so a change
     * applies from the next setup.
     */
    companion object {
        /** The environment handed to the overlay; a host or a test may point it elsewhere. */
        var itgEnvironment: ITGEnvironment = ITGEnvironment.V2_7
    }
}
