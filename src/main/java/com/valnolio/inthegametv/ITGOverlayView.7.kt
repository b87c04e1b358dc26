package com.valnolio.inthegametv

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.SwipeGestureListener
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Overlay view that handles attaching and detaching the live video, viewport and resize
// requests, taps, orientation, saved state and flexi injection. Members declared elsewhere
// in this class and used here:
//   val configurationController: ITGConfigurationController
//   val liveController: ITGLiveInjectionController
//   private val focusHelper: ITGFocusHelper
//   fun injectActivityInternal(creativeId: String, parent: String): Job
class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {

    private var videoView: View? = null
    private var isChannelInitialized: Boolean = false
    private var accountId: String = ""

    lateinit var binding: ViewItgOverlayBinding


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        configurationController.initConfiguration(display)
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            // Live is only re-initialised on reattach after a channel was set up; a null channel
            // skips it.
            if (isChannelInitialized) {
                UseCaseModule.fetchChannelInfo.invoke(Unit)?.let { channel ->
                    liveController.initLiveIfNeeded(context, accountId, channel)
                }
            }
        }
    }


    //region INITIALIZATION(Live)
    suspend fun calcITGViewPortSpecs(): ITGViewPortSpecs = runSuspendIfMainThreadIsHealthy(
        initialDelay = 100,
        maxAttempts = 15,
        totalTimeout = 5000
    ) {
        val rect = Rect()
        val success = getGlobalVisibleRect(rect)

        // Null when the view is not on screen or has zero width; if no attempt yields a size, the
        // result falls back to a 0 by 0 viewport.
        if (success && rect.width() > 0) ITGViewPortSpecs(rect.width(), rect.height()) else null
    } ?: ITGViewPortSpecs(0, 0)

    fun View.isSurfaceView(): Boolean {
        val children = (this as? ViewGroup)?.children?.toList()
        return when {
            // Only ViewGroups that have a View parent are searched, so a detached group answers
            // false even if it holds a SurfaceView.
            this is SurfaceView -> return true
            (parent as? View) != null && children != null -> {
                // Recurses into every child, so a SurfaceView nested at any depth is found.
                children.any { it.isSurfaceView() }
            }

            else -> false
        }
    }

    suspend fun requestResizeModeChangeSafely(objectFit: Boolean, flexiVideoRect: FlexiVideoRect?) {
        try {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                liveController.requestResizeModeChange(objectFit)
            }
        } catch (e: IllegalStateException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                liveController.requestResizeModeChange(objectFit, flexiVideoRect)
            }
        }
    }

    suspend fun requestResetResizeModeChangeSafely() {
        try {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                liveController.requestResetResizeModeChange()
            }
        } catch (e: IllegalStateException) {
            // IllegalStateException is swallowed here, so a failed reset leaves the current resize
            // mode in place.
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }


    //endregion

    //region TAP-HANDLERS

    override fun onTap() {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            runSuspendIfMainThreadIsHealthy(
                initialDelay = 100,
                maxAttempts = 15,
                totalTimeout = 5000
            ) {
                liveController.onTap()
            }
        }
    }

    override fun getTapAreaWidth(): Int = width

    /**
     * In portrait the tap area has zero height.
     */
    override fun getTapAreaHeight(): Int = if (configurationController.isPortrait()) 0 else height

    override fun getRestrictedAreas(): List<SwipeGestureListener.RestrictedArea> = emptyList()

    //endregion

    suspend fun initializeITGFromBundle(channelDetails: Schedule) {
        withContext(LibraryModule.mainITGDispatcher) {
            initializeFromBundleBlock(channelDetails)
        }
    }

    //region Save-State

    suspend fun saveState(): Bundle = configurationController.saveState()

    fun onSaveInstanceState(outState: Bundle) {
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            saveInstanceStateBlock(outState)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationController.configureOrientation(newConfig, display)
    }

    fun updateOrientation() {
        configurationController.configureOrientation(resources.configuration, display)
    }

    //endregion


    //region FLEXI

    fun attachVideoInternal() {
        val child = videoView
        // Cleared first so the container never holds more than the current video view; a null
        // videoView just leaves it empty.
        binding.flexi.safeFrameLayout.removeAllViews()
        // addView throws if the child still has a parent, so it is removed from any old parent
        // first.
        if (child != null) {
            // Step 1: Remove from old parent if any
            (child.parent as? ViewGroup)?.removeView(child)

            // Step 2: Set layout params (MATCH_PARENT to force full-size)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The container and the child share the same params instance.
            binding.flexi.safeFrameLayout.setDesiredLayoutParams(params)
            child.layoutParams = params
            binding.flexi.safeFrameLayout.addView(child)
        }
    }

    private fun detachVideoInternal() {
        binding.flexi.safeFrameLayout.removeAllViews()
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // The helper gets the default result and may return a different view.
        val defaultSearch = super.focusSearch(focused, direction)
        return focusHelper.focusSearch(focused, defaultSearch)
    }

    fun injectFlexiById(creativeId: String) {
        // Does nothing until a channel has been initialized.
        if (!isChannelInitialized) {
            return
        }
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            injectFlexiByIdBlock(creativeId)
        }
        // Runs right away without waiting for the coroutine launched above.
        injectActivityInternal(creativeId, "app")
    }

    //endregion

}
