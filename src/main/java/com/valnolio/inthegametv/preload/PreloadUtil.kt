/*
 * Waits, up to a time limit, for a flexi activity's remote fonts and prefetched images to be ready
 * before returning. Fonts load in a child coroutine started first, so they download while the
 * activity's image prefetch runs in the calling coroutine; both run inside one timeout scope.
 * Every font path and image reference goes through the caller's processVariable before use.
 */
package com.valnolio.inthegametv.preload

import android.content.Context
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RemoteFontManager
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

object PreloadUtil {

    /**
     * Preloads the fonts and resources of the given flexi activity, giving up after [duration] ms.
     */
    suspend fun waitOnReady(
        context: Context,
        activity: IActivity,
        interactionMetadata: InteractionMetadata,
        flexiSubType: String,
        estimatePlayerPosition: suspend () -> Long,
        estimateRelativePosition: suspend () -> Long,
        processVariable: suspend (String) -> String,
        duration: Long = 3000
    ) {
        // Unchecked cast: an activity that is not a Flexi throws ClassCastException here, before
        // any loading starts.
        val flexi = activity as Flexi
        Logger.d("WaitOnReady", "start waitOnReady $activity")

        // On timeout the scope and the font coroutine are cancelled and the function simply
        // returns, with no error raised.
        withTimeoutOrNull(duration) {

            val fontsPreloading = listOf(async {
                    val fontManager = RemoteFontManager
                    val processedFonts = flexi.flexiModel.fonts
                        ?.map { font ->
                            val processedPath = processVariable(font.path ?: "")
                            font.copy(path = processedPath)
                        } ?: emptyList()

                    fontManager.prepareAddFonts(
                        context = context,
                        fonts = processedFonts,
                        baseUrl = LibraryModule.environment.resourceBaseURL
                    )

                    // Suspends until the fonts queued by prepareAddFonts are ready.
                    fontManager.awaitFonts()

                    return@async
                })

            // The left operand is evaluated first, so image prefetching finishes before the font
            // coroutine is awaited. On a failed image load, an ITGLogger.ITGContextInternal is
            // built from the module's id, name, metadata and position estimators.
            activity.prefetchResources({ image ->
                ImageUtils.loadBiImageSuspend(
                    context,
                    processVariable(image),
                    onError = {

                        ITGLogger.ITGContextInternal(
                            moduleId = activity.id,
                            moduleName = activity.name,
                            interactionMetadata = interactionMetadata,
                            type = flexiSubType,
                            estimatePlayerPosition = estimatePlayerPosition,
                            estimateRelativePosition = estimateRelativePosition
                        )
                    }
                )
            }, processVariable) + fontsPreloading.awaitAll()

        }
        // Logged both after completion and after a timeout.
        Logger.d("WaitOnReady", "done waitOnReady $activity")

    }
}
