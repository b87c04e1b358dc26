/*
 * Asks the overlay view's listener for the video aspect ratio and, unless object fit is requested,
 * corrects the given video rectangle with it on the library's main dispatcher.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.withContext

internal suspend fun processResizeAttempt(
    attempt: Int,
    view: ITGOverlayView,
    objectFit: Boolean,
    flexiVideoRect: FlexiVideoRect,
): Unit? {
    Logger.v("UIHealthCheck", "Execute after $attempt attemps")
    // No listener or a null ratio gives null, which the retry helper then returns as a failed
    // resize.
    val aspectRatio = view.listener?.overlayRequestedVideoAspectRatio() ?: return null
    if (objectFit) {
        return Unit
    } else {
        withContext(LibraryModule.mainITGDispatcher) {
            flexiVideoRect.processAspectRatio(aspectRatio)
        }
        Logger.d(
            view::class.java.simpleName,
            "instance: ${Integer.toHexString(System.identityHashCode(view))}," +
                "\n resizeVideoRect aspectRatio $aspectRatio corrected $flexiVideoRect"
        )
    }
    return Unit
}
