package com.valnolio.inthegametv.integration

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.valnolio.inthegametv.ITGContent
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import java.lang.ref.WeakReference

/**
 * Hosts one ITGOverlayView over the player's video view. Player events from the adapter are passed
 * to the overlay, overlay requests are turned into adapter calls, and the host lifecycle is
 * forwarded to the overlay.
 */
open class ITGPlaybackComponent : FrameLayout, ITGOverlayView.ITGOverlayListener,
    ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {

    var itgOverlayView: ITGOverlayView? = null
        private set
    private var lifecycleOwner: LifecycleOwner? = null
    private var observer: LifecycleBoundObserver? = null
    private var playerAdapter: ITGBasePlayerAdapter<*>? = null
    /**
     * Volume to restore when the overlay asks for a reset. It starts at full volume, so a reset
     * before any change sets 1.
     */
    private var latestVolumeLevel: Float = 1f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Passes each host lifecycle event to the current overlay. Events arriving while no overlay
     * exists are dropped.
     */
    inner class LifecycleBoundObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            Logger.d(
                this@ITGPlaybackComponent.javaClass.simpleName,
                "lifecycle onStateChanged "+event
            )
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    itgOverlayView?.onCreate()
                }

                Lifecycle.Event.ON_START -> {
                    itgOverlayView?.onStart()
                }

                Lifecycle.Event.ON_RESUME -> {
                    itgOverlayView?.onResume()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    itgOverlayView?.onPause()
                }

                Lifecycle.Event.ON_STOP -> {
                    itgOverlayView?.onStop()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    // The overlay is destroyed first, then this observer is unregistered so no
                    // further events arrive, and only then is the player released.
                    itgOverlayView?.onDestroy()
                    removeLifecycleObserver()
                    playerAdapter?.release()
                }

                else -> {
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            Logger.d(
                this.javaClass.simpleName,
                "component instance:  ${Integer.toHexString(System.identityHashCode(this))}\n" +
                        ", instance: ${itgOverlayView?.let { Integer.toHexString(System.identityHashCode(it)) }}" +
                        ",\nonAttachedToWindow"
            )
            // Check for existing sibling instances of ITGPlaybackComponent and remove them
            val parentViewGroup = parent as? ViewGroup ?: return
            // The children are copied with toList before any removal, so the loop never walks a
            // list it is changing. Only this instance is kept, and older components in the same
            // parent are dropped.
            parentViewGroup.children.toList().filter { child ->
                child is ITGPlaybackComponent && child != this
            }.forEach { siblingInstance ->
                parentViewGroup.removeView(siblingInstance)
            }
        } catch (e: Exception) {
            // Failures here are only logged, so attaching to the window never throws from this
            // method.
            Logger.d(
                this.javaClass.simpleName,
                "component instance:  ${Integer.toHexString(System.identityHashCode(this))}\n" +
                        ", instance: ${itgOverlayView?.let { Integer.toHexString(System.identityHashCode(it)) }}" +
                        ",\nonAttachedToWindow : e=${e.stackTraceToString()}"
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    fun handleBackPressIfNeeded(): Boolean {
        try {
            // True only when the overlay consumed the back press. With no overlay the press is
            // left to the caller.
            val handled = itgOverlayView?.close() ?: false
            Logger.d(
                this.javaClass.simpleName,
                "component instance:  ${Integer.toHexString(System.identityHashCode(this))}\n" +
                        ", instance: ${itgOverlayView?.let { Integer.toHexString(System.identityHashCode(it)) }}" +
                        ",\nhandleBackPressIfNeeded, handled=" + handled
            )
            return handled
        } catch (e: Exception) {
            Logger.d(
                this.javaClass.simpleName,
                "component instance:  ${Integer.toHexString(System.identityHashCode(this))}\n" +
                        ", instance: ${itgOverlayView?.let { Integer.toHexString(System.identityHashCode(it)) }}" +
                        ",\nhandleBackPressIfNeeded : e=${e.stackTraceToString()}"
            )
        }
        // Reached only after an exception, so the host still handles the back press itself.
        return false
    }

    fun onSaveInstanceState(outState: Bundle) {
        itgOverlayView?.onSaveInstanceState(outState)
    }

    override fun overlayRequestedResetResizeMode() {
        playerAdapter?.restoreVideoFitMode()
    }

    override fun overlayRequestedResizeMode(fit: Boolean) {
        playerAdapter?.setVideoFitMode(fit)
    }

    override fun overlayRequestedVideoAspectRatio(): Float? {
        return playerAdapter?.aspectRatio
    }

    /**
     * Initializes the ITGPlaybackComponent with the provided root view, lifecycle owner and player details.
     *
     * @param root The root view.
     * @param lifecycleOwner The lifecycle owner for the view.
     * @param playerAdapter The adapter for the player.
     * @param accountId The account ID for the overlay.
     * @param channelSlug The channel slug for the overlay.
     * @param savedState Optional saved state bundle for restoring the state of the overlay.
     */
    fun init(
        root: View,
        lifecycleOwner: LifecycleOwner,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // This overload passes null virtual channels, unlike the full overload, which defaults to
        // an empty list.
        init(
            root, lifecycleOwner, playerAdapter, accountId, channelSlug, ITGEnvironment.V2_7,
            null, null, emptyMap<String, Any?>(), savedState, enableLogs
        )
    }

    /**
     * Initializes the ITGPlaybackComponent with the provided FragmentActivity and player details.
     *
     * @param activity The FragmentActivity that owns the content view.
     * @param playerAdapter The adapter for the player.
     * @param accountId The account ID for the overlay.
     * @param channelSlug The channel slug for the overlay.
     * @param savedState Optional saved state bundle for restoring the state of the overlay.
     */
    fun init(
        activity: FragmentActivity,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        init(
            activity, playerAdapter, accountId, channelSlug, ITGEnvironment.V2_7,
            null, null, emptyMap<String, Any?>(), savedState, enableLogs
        )
    }

    fun init(
        activity: FragmentActivity,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        itgEnvironment: ITGEnvironment? = ITGEnvironment.V2_7,
        userBroadcasterForeignID: String? = null,
        virtualChannels: List<String>? = null,
        vars: Map<String, Any?> = emptyMap(),
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // The activity's content frame becomes the overlay root, and the activity serves as the
        // lifecycle owner.
        val contentView = activity.findViewById<View>(android.R.id.content)
        init(
            contentView, activity, playerAdapter, accountId, channelSlug,
            itgEnvironment, userBroadcasterForeignID, virtualChannels, vars, savedState, enableLogs
        )
    }




    /**
     * Initializes the ITGPlaybackComponent with the provided root view, lifecycle owner, player details, and optional parameters.
     *
     * @param root The root view.
     * @param lifecycleOwner The lifecycle owner for the view.
     * @param playerAdapter The adapter for the player.
     * @param accountId The account ID for the overlay.
     * @param channelSlug The channel slug for the overlay.
     * @param itgEnvironment The environment for the overlay, default is V2_7.
     * @param userBroadcasterForeignID Optional user broadcaster foreign ID.
     * @param virtualChannels Optional list of virtual channels.
     * @param vars Optional variables for the overlay.
     * @param savedState Optional saved state bundle for restoring the state of the overlay.
     */
    fun init(
        root: View,
        lifecycleOwner: LifecycleOwner,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        itgEnvironment: ITGEnvironment? = ITGEnvironment.V2_7,
        userBroadcasterForeignID: String? = null,
        virtualChannels: List<String>? = emptyList(),
        vars: Map<String, Any?> = emptyMap(),
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // The observer of the previous owner is removed, so events are forwarded only once.
        removeLifecycleObserver()
        this.lifecycleOwner = lifecycleOwner
        // Clears the delegate of the previous adapter so it stops sending playback events to this
        // component.
        this.playerAdapter?.delegate = WeakReference(null)
        this.playerAdapter = playerAdapter
        // The old overlay is detached from its video view and listener before removal, so it
        // cannot act on this component or the player.
        itgOverlayView?.detachVideoView()
        itgOverlayView?.listener = null
        itgOverlayView?.let {
            this.removeView(it)
        }
        // The video view is attached before the overlay is added to the layout, and the listener
        // is set before load.
        // A null environment falls back to the default V2_7.
        itgOverlayView = ITGOverlayView(root, itgEnvironment ?: ITGEnvironment.V2_7).also {
            it.attachVideoView(playerAdapter.getVideoView())
            this.addView(it)
            it.listener = this
        }
        // The adapter is wired only once the new overlay exists, so playback events reach it
        // rather than the old one.
        this.playerAdapter?.delegate =
            WeakReference(this)
        // Loading comes last, so requests the overlay makes while loading already reach the
        // adapter.
        // Vars without a value are left out.
        itgOverlayView?.load(
            accountId, channelSlug, userBroadcasterForeignID,
            virtualChannels, vars.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(), savedState, enableLogs
        )
        // Adding an observer to a started lifecycle replays the missed events, so the overlay
        // created above is brought up to the owner's current state.
        attachLifecycle(lifecycleOwner)
    }

    override fun videoPlaying(time: Long, initiatedBySDK: Boolean) {
        itgOverlayView?.videoPlaying(time, initiatedBySDK)
    }

    override fun videoPaused(time: Long, initiatedBySDK: Boolean, playWhenReady: Boolean) {
        itgOverlayView?.videoPaused(time,initiatedBySDK, playWhenReady)
    }

    override fun videoSought(time: Long, initiatedBySDK: Boolean) {
        // The initiatedBySDK flag is not passed on for seeks.
        itgOverlayView?.videoSought(time)
    }

    override fun itgWillPresentAd(event: ITGOverlayView.ITGAdEvent) {

    }

    override fun itgDidFinishPresentingAd(event: ITGOverlayView.ITGAdEvent) {

    }

    override fun itgDidProcessAnalyticEvent(info: AnalyticsEventSnapshot) {

    }

    override fun itgRequestedFocus(focusRequired: Boolean) {

    }

    override fun itgRequestedVideoPlay() {
        playerAdapter?.play()
    }

    override fun itgRequestedVideoPause() {
        playerAdapter?.pause()
    }

    override fun itgRequestedVideoStateChange(state: ITGOverlayView.ITGPlayerState, time: Long?) {
        // Any state other than PLAY pauses. A seek follows only when a time is given.
        if(state == ITGOverlayView.ITGPlayerState.PLAY){
            playerAdapter?.play()
        }else{
            playerAdapter?.pause()
        }
        time?.let {
            playerAdapter?.seekTo(it)
        }
    }

    override fun itgRequestedVideoTime() {
        // Answers a time request by pushing the current position as a playing or paused event,
        // marked as SDK-initiated.
        playerAdapter?.apply {
            if(isPlaying()){
                itgOverlayView?.videoPlaying(getCurrentTime(), initiatedBySDK = true)
            }else{
                itgOverlayView?.videoPaused(getCurrentTime(), true, isPlayWhenReady())
            }
        }

    }

    override fun itgRequestedVideoSoundLevel(level: Float?) {
        // A null level restores the stored volume. A non-null level first stores the current one.
        // For example, at 0.6 a request for 0.2 stores 0.6 and sets 0.2, and a later null sets 0.6
        // again. A second request for 0.5 before the reset would store 0.2 instead.
        if(level == null){
            // restore
            playerAdapter?.apply {
                setVolume(latestVolumeLevel)
            }
        }else{
            // store last value before changing
            latestVolumeLevel = playerAdapter?.getVolumeLevel() ?: 1f
            playerAdapter?.apply {
                setVolume(level)
            }
        }
    }

    override fun overlayDidTapVideo() {

    }

    override fun overlayClickedUserArea() {

    }
    override fun onControlsVisibilityChanged(visible: Boolean) {

    }

    override fun overlayRequestedVideoDuration(): Long {
        // Reports 0 when no adapter is set.
        return playerAdapter?.getDuration() ?: 0
    }

    /**
     * Remove the lifecycle observer from the lifecycle owner.
     */
    private fun removeLifecycleObserver() {
        observer?.let { lifecycleOwner?.lifecycle?.removeObserver(it) }
    }

    /**
     * Attaches the lifecycle of the provided lifecycle owner.
     *
     * @param lo The lifecycle owner to attach.
     */
    private fun attachLifecycle(lo: LifecycleOwner) {
        // A destroyed lifecycle sends no further events, so no observer is registered for it.
        if (lo.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        observer = LifecycleBoundObserver()
        lo.lifecycle.addObserver(observer!!)
    }
}
