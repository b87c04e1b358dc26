/*
 * Adds picture-in-picture to an activity that hosts a KsPlayerView with id ksPlayerView. Entry
 * goes through onPictureInPictureRequested or checkPermissionAndEnterPiP, both gated by the system
 * feature and the overridable canEnterPiP. enterPiP builds params whose mute and play/pause remote
 * actions send broadcasts to the activity's own receiver, which drives the player and rebuilds the
 * actions. onPictureInPictureModeChanged saves the player state on entry, restores it on exit and
 * reports it. The KsApplication flags isPiP and hideMiniPlayer mirror the mode, and
 * activityStopped records a stop so exit handling can skip its report.
 */
package com.jalnovan.kscore.ksplayer.controller

import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.jalnovan.kscore.R
import com.jalnovan.kscore.R.drawable
import com.jalnovan.kscore.R.string
import com.jalnovan.kscore.helpers.PiPSupportCallback
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.view.KsPlayerView

open class PiPSupportActivity: AppCompatActivity(), PiPSupportCallback {
    /**
     * Set in onStop and cleared only by resetPip; onPiPExited reads it to decide whether to report
     * and whether to reset.
     */
    private var activityStopped: Boolean = false
    /**
     * Saved on PiP entry and put back on exit; it stays undefined until PiP is first entered.
     */
    private var lastPlayerState: PlayerState = PlayerState.undefined
    /**
     * Registered in onCreate only when the device has the PiP feature.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("broadcastCheck", "onReceive: ")
            // A null intent also has a null action, so it returns here before any extra is read.
            if (intent?.action != VIDEO_PIP_CONTROLS)
                return
            findViewById<KsPlayerView>(R.id.ksPlayerView)?.let {
                val activity: PiPSupportActivity? = this@PiPSupportActivity
                // A missing extra yields 0, which matches no branch, so the broadcast does
                // nothing.
                when (intent.getIntExtra(CONTROL_TYPE, 0)) {
                    MUTE_UNMUTE -> {
                        it.toggleMute()
                        // Rebuilding the params swaps the mute action's icon and title to match
                        // the new volume.
                        activity?.updatePictureInPictureParams()
                    }

                    PLAY_PAUSE -> {
                        if (it.isPlaying)
                            it.pause(reasonReport = ReasonReport.user)
                        else
                            it.play(ActionReport.resume, ReasonReport.user)
                    }

                    FINISH -> {
                        // The task is moved back and removed only once killPlayer invokes this
                        // callback.
                        it.killPlayer(ActionReport.none) {
                            activity?.let { act ->
                                act.moveTaskToBack(true)
                                act.finishAndRemoveTask()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to false, so PiP is never entered unless a subclass overrides this.
     */
    open fun canEnterPiP(): Boolean { return false }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("pipLC", "onCreate: ")
        super.onCreate(savedInstanceState)
        resetPip()
        if (isPiPSupportedByAndroid())
            // The receiver is not exported, so only explicit broadcasts from this package reach
            // it; createRemoteAction sets the package for that reason.
            ContextCompat.registerReceiver(
                this,
                broadcastReceiver,
                IntentFilter(VIDEO_PIP_CONTROLS),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
    }

    override fun onStart() {
        super.onStart()
        Log.d("pipLC", "onStart: ")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("pipLC", "onRestart: ")
    }

    override fun onResume() {
        super.onResume()
        Log.d("pipLC", "onResume: ")
        updatePictureInPictureParams()
    }

    override fun onPause() {
        super.onPause()
        Log.d("pipLC", "onPause: ")
    }

    override fun onStop() {
        super.onStop()
        activityStopped = true
        // A stop while the app-wide isPiP flag is set finishes and removes the task instead of
        // leaving a hidden PiP activity behind.
        if (!this.isFinishing && (this.application as? KsApplication)?.isPiP == true)
            this.finishAndRemoveTask()
        Log.d("pipLC", "onStop: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("pipLC", "onDestroy: ")
        resetPip()
        // Unregistering a receiver that was never registered throws, as happens on devices without
        // the PiP feature, so the failure is ignored.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (_: Exception) { }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Log.d("checkPiP", "onUserLeaveHint: ")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun updatePictureInPictureParams(): PictureInPictureParams? {
        // Returns null when the feature is missing; enterPiP depends on that null to choose its
        // fallback.
        if (isPiPSupportedByAndroid()) {
            val pipBuilder = PictureInPictureParams.Builder()

            findViewById<KsPlayerView>(R.id.ksPlayerView)?.let {
                // Request codes 3 and 4 keep the two PendingIntents apart, because PendingIntent
                // matching ignores extras; with a shared code the second action would reuse the
                // first one's control type. Example: volume 0.5 while playing gives the
                // pip_unmute/mute action and the pip_pause/pause action.
                pipBuilder.setActions(listOf(
                    if (it.volume > 0f) createRemoteAction(drawable.pip_unmute, string.mute, 3, MUTE_UNMUTE)
                    else createRemoteAction(drawable.pip_mute, string.unmute, 3, MUTE_UNMUTE),
                    if (it.isPlaying) createRemoteAction(drawable.pip_pause, string.pause, 4, PLAY_PAUSE)
                    else createRemoteAction(drawable.pip_play, string.play, 4, PLAY_PAUSE)
                ))
            }

            val params = pipBuilder.build()
            setPictureInPictureParams(params)
            return params
        }
        return null
    }

    override fun onPictureInPictureRequested(): Boolean {
        Log.d("checkPiP", "onPictureInPictureRequested: ")
        // Returning true tells the system the request was handled; controls are disabled at once
        // rather than waiting for the mode change.
        return (isPiPSupportedByAndroid() && canEnterPiP()).also {
            if (it) {
                enterPiP()
                findViewById<KsPlayerView>(R.id.ksPlayerView)?.disableControls()
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        Log.d("checkPiP", "onPictureInPictureModeChanged: isPiP = $isInPictureInPictureMode")
        if (isInPictureInPictureMode)
            onPiPEntered()
        else
            onPiPExited()
    }

    open fun onPiPEntered() {
        Log.d("checkPiP", "onPiPEntered: last state = $lastPlayerState")
        findViewById<KsPlayerView>(R.id.ksPlayerView)?.let {
            it.resetKeyStroke()
            it.disableControls()
            // Saved before it is overwritten, so onPiPExited can restore it.
            lastPlayerState = it.ksPlayItem.playerState
            it.ksPlayItem.playerState = PlayerState.picture_in_picture
            it.report()
        }
        (this.application as? KsApplication)?.isPiP = true
    }

    open fun onPiPExited() {
        Log.d("checkPiP", "onPiPExited: isFinishing = $isFinishing | isDestroyed = $isDestroyed | last state = $lastPlayerState")
        findViewById<KsPlayerView>(R.id.ksPlayerView)?.let {
            it.resetKeyStroke()
            it.enableControls()
            it.ksPlayItem.playerState = lastPlayerState
            // On exit the player is unmuted, and resumed if paused, whatever it was doing before
            // entry.
            it.unMute()
            if (!it.isPlaying) it.play(ActionReport.resume)
            if (!activityStopped) it.report()
        }
        // Flags reset when the activity has not stopped, or on any API level above 30; on 30 and
        // below, an exit after a stop leaves activityStopped and isPiP set.
        if (!activityStopped || Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            resetPip()
        (this.application as? KsApplication)?.hideMiniPlayer = false
    }

    /**
     * onCreate and onDestroy call this, so an override that skips super leaves activityStopped and
     * isPiP set.
     */
    open fun resetPip() {
        activityStopped = false
        (this.application as? KsApplication)?.isPiP = false
    }

    /**
     * Unlike onPictureInPictureRequested, this checks the PiP app-op first; when it is denied, the
     * system PiP settings page for this package opens instead.
     */
    fun checkPermissionAndEnterPiP() {
        if (isPiPSupportedByAndroid() && canEnterPiP())
            if (hasPipPermission())
                enterPiP()
            else
                startActivity(Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS, Uri.parse("package:$packageName")))
    }

    private fun enterPiP() {
        // enterPictureInPictureMode(params) returns a non-null Boolean, so the no-argument call
        // runs only when the params are null; hideMiniPlayer is set only on the params path.
        updatePictureInPictureParams()?.let {
            (this.application as? KsApplication)?.hideMiniPlayer = true
            enterPictureInPictureMode(it)
        } ?: enterPictureInPictureMode()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createRemoteAction(@DrawableRes iconResId: Int, @StringRes titleResId: Int, requestCode: Int, controlType: Int): RemoteAction {
        return RemoteAction(
            Icon.createWithResource(this, iconResId),
            getString(titleResId),
            getString(titleResId),
            PendingIntent.getBroadcast(
                this,
                requestCode,
                Intent(VIDEO_PIP_CONTROLS)
                    .setPackage(packageName)
                    .putExtra(CONTROL_TYPE, controlType),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Skips the refresh while finishing or destroyed, so no params are pushed to a window that
        // is going away.
        if (this.isFinishing || this.isDestroyed) return
        updatePictureInPictureParams()
    }

    private fun isPiPSupportedByAndroid(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    private fun hasPipPermission(): Boolean {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName)
        // Only MODE_ALLOWED counts; default, ignored and errored modes are all treated as not
        // permitted.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    // Broadcast action and extras used by the picture-in-picture remote actions
    private companion object {
        /**
         * The receiver filter and the action intents must both use this string, or taps on the
         * actions never arrive.
         */
        const val VIDEO_PIP_CONTROLS = "com.jalnovan.kscore.VIDEO_PIP_CONTROLS"
        const val CONTROL_TYPE = "control_type"
        const val MUTE_UNMUTE = 1
        const val PLAY_PAUSE = 2
        const val FINISH = 5
    }
}
