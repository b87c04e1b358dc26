/*
 * Builds an ITGConfigurationController whose callbacks all act on one ITGOverlayView: showing or
 * hiding its controller container, setting publicFacade flags, forwarding resize and theme events
 * to the view's listener, and applying app bar settings. The view's flexi, clock, quick-log and
 * live controllers are handed over as they are, and the controller runs in the view's
 * lifecycleScope. Each invoke builds a new controller. The health-check callback polls
 * LibraryModule on the IO dispatcher with growing waits and returns normally whether or not the
 * main thread ever reports healthy.
 */
package com.valnolio.inthegametv

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private class ConfigurationControllerFactory(private val view: ITGOverlayView) : () -> ITGConfigurationController {
    override fun invoke(): ITGConfigurationController = ITGConfigurationController(
        scope = view.lifecycleScope,
        onShowController = { view.controllerContainer.isVisible = true },
        onHideController = { view.controllerContainer.isVisible = false },
        onRecheckLayout = { view.checkControllerWillBeVisible() },
        onHideVideoView = {
            val globalRect = android.graphics.Rect()
            view.publicFacade.globalVisibleRect(globalRect)
            view.listener?.triggerResize(globalRect)
        },
        onApplyAppBarSettings = {
            ProtoApp.instance()?.let { app -> view.layoutController.setAppBarSettings(app) }
        },
        onEnableCompanions = { view.publicFacade.enableCompanions = true },
        onDisableCompanions = { view.publicFacade.enableCompanions = false },
        onInitializeFromBundle = view::initializeITGFromBundle,
        onTitleUnavailable = {
            if (view.controllerContainer.isVisible) {
                // The error is raised only while the controller container is visible, so a hidden
                // controller stays silent when the title bar is missing.
                view.showException(ITGException("Title bar not available for this ad / game"), false)
            }
        },
        onControllerCollapsed = { view.publicFacade.isControllerCollapsed = true },
        onSetManualActivityMode = { view.manualActivityMode = it },
        onThemeColorApplied = { color -> view.listener?.themeColorApplied(color) },
        flexiController = view.flexiController,
        clockController = view.clockController,
        quickLogController = view.quickLogController,
        liveController = view.liveController,
        checkPlayerEventQuueThreadHealth = {
            withContext(Dispatchers.IO) {
                // With these values, attempts 0 to 13 wait 100, 200, 400, 800, 1600 and 3200 ms,
                // then 5000 ms eight times, which is about 46.3 seconds before giving up.
                val maxAttempts = 15
                val initialDelayMs = 100L
                val maxDelayMs = 5000L

                var currentDelayMs = initialDelayMs

                // Retry with a doubling, capped delay until the main thread reports healthy
                for (attempt in 0 until maxAttempts) {
                    if (LibraryModule.isMainThreadHealthy()) {
                        withContext(Dispatchers.Main) {
                            Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                        }
                        // This returns from the withContext block, so the failure log after the
                        // loop is skipped.
                        return@withContext
                    } else {
                        // The last attempt does not wait, because no further check follows it.
                        if (attempt < maxAttempts - 1) {
                            delay(currentDelayMs)
                            Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                            currentDelayMs = minOf(currentDelayMs * 2, maxDelayMs)
                        }
                    }
                }
                // Failure is only logged, and the caller cannot tell it apart from success.
                Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
            }
        }
    )
}
