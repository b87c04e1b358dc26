package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ITGOverlayView : LifecycleAwareFrameLayout,
    SwipeListener {

    fun videoSought(time: Long) {
        // Logging runs in its own coroutine on the log dispatcher, so it neither delays nor is
        // ordered against the main-dispatcher work below.
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            soughtLog(time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            clockController.videoSought(time)
            // After a seek while paused, pending flexis are cancelled; while playing they are
            // scheduled again.
            if (clockController.isVideoPaused()) {
                flexiScheduleController.cancelScheduledFlexis()
            } else {
                flexiScheduleController.scheduleFlexis()
            }
        }
    }

    fun videoPlaying(time: Long, initiatedBySDK: Boolean) {
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            videoPlayingLog(time)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // The pause-ad controller only hears about playback when configuration is neither
            // stopped nor paused; clock and scheduling update regardless.
            if (!configurationController.isStopped() && !configurationController.isPaused()) {
                pauseAdController.videoPlaying(initiatedBySDK)
            }
            clockController.videoPlaying(time)
            flexiScheduleController.scheduleFlexis()
        }
    }

    fun setLiveMode(enabled: Boolean) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            liveController.setLiveMode(enabled)
        }
    }

    /**
     * Returns the launched Job. Any Exception from the controller is caught and printed only when
     * logs are enabled, so it never reaches the caller. The same holds for the lifecycle methods
     * below.
     */
    fun onCreate() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            // The hex identity hash tells several overlay instances apart in the log.
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onCreate")
            configurationController.onCreate()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onResume() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onResume")
            configurationController.onResume()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onPause() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onPause")
            configurationController.onPause()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onStop() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onStop")
            configurationController.onStop()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    fun onDestroy() = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        try {
            Logger.d(this@ITGOverlayView.javaClass.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\n onDestroy")
            // Own scope, so the log job is not tied to the view's lifecycle scope
            CoroutineScope(LibraryModule.internalLogITGDispatcher).launch {
                destroyLog()
            }
            // The destroy log is launched before the controller is torn down.
            configurationController.onDestroy()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }
}
