/*
 * Moves and rescales the overlay's video container to a target rectangle on the main thread. It
 * returns early when the container already shows that rectangle. Otherwise it tells the listener
 * about the coming change, resets the container to fill its parent centered and asks the overlay
 * to update its resize mode. It then either hands the rectangle to the listener, when the
 * container has no child, or animates the container into place. Any exception is swallowed and
 * printed only when library logging is enabled.
 */
package com.valnolio.inthegametv

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.domain.model.VideoRect
import com.valnolio.inthegametv.utils.Logger

internal suspend fun ITGOverlayView.resizeVideoRectOnMain(
    attempt: Int,
    overlayView: ITGOverlayView,
    flexiVideoRect: FlexiVideoRect,
    duration: Long,
    objectFit: Boolean,
) {
    Logger.v(
        "UIHealthCheck",
        "Execute after $attempt attemps"
    )

    try {
        Logger.d(
            overlayView::class.java.simpleName,
            "instance: ${Integer.toHexString(System.identityHashCode(overlayView))}" +
                    ",\n resizeVideoRect flexiVideoRect $flexiVideoRect"
        )
        val videoView = overlayView.binding.flexi.safeFrameLayout
        val isSurfaceView = videoView.isSurfaceView()
        // The size is read before the layout params below change, so the scale factors use the
        // size from the last layout pass.
        val originalWidth = videoView.width
        val originalHeight = videoView.height

        // These are exact float comparisons. They hold when the view already carries values from a
        // finished run of the same divisions; for example, width 1920 with target 960 gives scaleX
        // 0.5 both times.
        if (
            originalWidth > 0 && originalHeight > 0 &&
            videoView.scaleX == flexiVideoRect.widthPixels.toFloat() / originalWidth &&
            videoView.scaleY == flexiVideoRect.heightPixels.toFloat() / originalHeight &&
            videoView.translationX == flexiVideoRect.xMarginPixels.toFloat() &&
            videoView.translationY == flexiVideoRect.yMarginPixels.toFloat()
        ) {
            Logger.d(
                overlayView::class.java.simpleName,
                "instance: ${Integer.toHexString(System.identityHashCode(overlayView))}" +
                        ",\n resizeVideoRect canceled, API > 24, the video rect is the same"
            )
            return
        }

        overlayView.listener?.overlayWillChangeVideoRect(
            VideoRect(
                flexiVideoRect.xMarginPixels,
                flexiVideoRect.yMarginPixels,
                flexiVideoRect.widthPixels,
                flexiVideoRect.heightPixels
            ),
            duration
        )

        val params =
            (overlayView.binding.flexi.safeFrameLayout.layoutParams as FrameLayout.LayoutParams)
                .apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    gravity = Gravity.CENTER
                }
        overlayView.binding.flexi.safeFrameLayout.layoutParams = params

        overlayView.requestResizeModeChangeSafely(objectFit, flexiVideoRect)

        // means no video
        if (videoView.childCount == 0) {
            // With no child to animate, the listener receives the target rectangle instead and no
            // animation runs.
            overlayView.listener?.itgRequestedVideoRectChange(flexiVideoRect.toVideoRect(), duration)
            return
        }

        videoView.clearAnimation()
        // A top-left pivot keeps that corner fixed while scaling, so the translation alone places
        // the rectangle. For example, margins 100,50 and size 960x540 on a 1920x1080 view scale by
        // 0.5 and shift the corner by 100,50.
        videoView.pivotX = 0f
        videoView.pivotY = 0f
        Logger.d(
            overlayView::class.java.simpleName,
            "instance: ${Integer.toHexString(System.identityHashCode(overlayView))}" +
                    ",\n resizeVideoRect videoView.width ${videoView.width} videoView.height ${videoView.height}"
        )

        // A zero width or height is skipped because the scale division would give an infinite or
        // NaN factor.
        if (originalWidth > 0 && originalHeight > 0) {
            videoView.animate()
                .translationX(flexiVideoRect.xMarginPixels.toFloat())
                .translationY(flexiVideoRect.yMarginPixels.toFloat())
                .scaleX(flexiVideoRect.widthPixels.toFloat() / originalWidth)
                .scaleY(flexiVideoRect.heightPixels.toFloat() / originalHeight)
                .setDuration(duration)

            Logger.d(
                overlayView::class.java.simpleName,
                "instance: ${Integer.toHexString(System.identityHashCode(overlayView))}" +
                        ",\n resizeVideoRect finished animation, scaleX ${flexiVideoRect.widthPixels.toFloat() / originalWidth}"
            )
        }
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) e.printStackTrace()
    }
}
