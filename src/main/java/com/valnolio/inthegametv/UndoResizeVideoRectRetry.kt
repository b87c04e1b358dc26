/*
 * Resets a resized video view once the main thread reports healthy. It uses the same backoff loop
 * as the sound reset, then resets the resize mode. If the view is translated or scaled, it either
 * hands the reset to the listener or runs a two-stage animation whose end step is
 * UndoResizeEndAction.
 */
package com.valnolio.inthegametv

import androidx.core.view.children
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits with exponential backoff until the main thread is healthy, then animates the video view back on Main.
internal suspend fun ITGOverlayView.undoResizeVideoRectRetry(
    initialDelayMs: Long,
    maxAttempts: Int,
    maxDelayMs: Long,
    duration: Long
) {
    var attempts = 0
    var currentRetryDelayMs = initialDelayMs
    while (attempts < maxAttempts) {
        if (!LibraryModule.isMainThreadHealthy) {
            // No wait follows the last failed check, so maxAttempts checks cost at most
            // maxAttempts - 1 delays, each doubled up to maxDelayMs.
            if (attempts < maxAttempts - 1) {
                delay(currentRetryDelayMs)
                Logger.w("UIHealthCheck", "Delay before attempt $attempts")
                currentRetryDelayMs = (currentRetryDelayMs * 2).coerceAtMost(maxDelayMs)
            }
            attempts++
        } else {
            withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempts attemps")
                try {
                    Logger.d(this@undoResizeVideoRectRetry::class.java.simpleName,
                        "instance: ${Integer.toHexString(System.identityHashCode(this@undoResizeVideoRectRetry))},\n" +
                                " undoResizeVideoRect")

                    val videoView = binding.flexi.safeFrameLayout

                    requestResetResizeModeChangeSafely()

                    // A view already at zero translation and unit scale needs no animation.
                    if (videoView.translationX == 0F &&
                        videoView.translationY == 0F &&
                        videoView.scaleX == 1f &&
                        videoView.scaleY == 1f
                    ) {
                    } else {
                        // With no child to animate, the listener gets a null rect and the
                        // duration.
                        if (videoView.childCount == 0) {
                            listener?.itgRequestedVideoRectChange(null, duration)
                        } else {
                            // The child grows to 1.15 in a quarter of the duration while the
                            // container returns; for example, duration 400 gives 100 ms up, 400 ms
                            // for the container, then 100 ms back to 1.
                            videoView.children.firstOrNull()
                                ?.animate()
                                ?.scaleX(1.15f)
                                ?.scaleY(1.15f)
                                ?.setDuration(duration / 4)
                            videoView.animation = null
                            Logger.d(
                                this@undoResizeVideoRectRetry::class.java.simpleName,
                                "instance: ${
                                    Integer.toHexString(System.identityHashCode(this@undoResizeVideoRectRetry))
                                },\n animate scaleX and scaleY"
                            )

                            // The listener is told before the container animation starts.
                            listener?.overlayWillResetVideoRect(duration)

                            videoView.animate()
                                .translationX(0F)
                                .translationY(0F)
                                .scaleX(1f)
                                .scaleY(1f)
                                .withEndAction(
                                    UndoResizeEndAction(
                                        videoView,
                                        duration
                                    )
                                )
                                .setDuration(duration)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is swallowed; its trace prints only when logs are enabled.
                    if (LibraryModule.enableLogs) e.printStackTrace()
                }
            }
            break
        }
    }
    // Reached only when every check found the main thread unhealthy, or when maxAttempts is zero
    // or less.
    if (attempts >= maxAttempts) {
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }
}
