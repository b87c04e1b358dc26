/*
 * Shows a flexi element as an image in an AppCompatImageView and reports through childContentState
 * whether the image is ready or has failed. proceed keeps the unresolved model and controller,
 * resolves the model against the presentation, runs the base-class setup, then loads the image.
 * refresh later re-resolves that stored model with a new index and data, but only after the main
 * thread reports healthy, and then shows the image again and reruns the base setup. display picks
 * the scale mode and loads the resource URL.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class FlexiImageComponent(context: Context) : FlexiBaseComponent<AppCompatImageView>(context, AppCompatImageView(context)) {

    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        Logger.d("FlexiRenderer", "proceed " + model.value)
        // The unresolved element is kept so refresh can resolve it again from scratch with new
        // index and data.
        rawModel = model
        this.flexiController = flexiController
        val updatedModel = updateModel(model, null, null, flexiPresentation)
        super.proceed(updatedModel, waitOnReady, gifPlayer, flexiPresentation, flexiController)
        display(updatedModel)
    }

    override suspend fun refresh(index: Int?, data: JsonObject?) = withContext(Dispatchers.IO) {
        val healthCheckState = "UIHealthCheck"
        var nextDelay = 100L
        val maxNextDelay = 5000L
        val maxHealthCheckAttempt = 15
        var executeAttempt = -1
        // Up to 15 checks; the waits between them double from 100 ms and are capped at 5000 ms
        // (100, 200, 400, 800, 1600, 3200, then 5000 eight times), about 46.3 s before giving up.
        while (++executeAttempt < maxHealthCheckAttempt) {
            if (LibraryModule.isMainThreadHealthy()) {
                withContext(Dispatchers.Main) {
                    Logger.v(healthCheckState, "Execute after $executeAttempt attemps")
                    // With no stored model, nothing is resolved or shown, and refresh still ends
                    // through the return below.
                    val updatedModel = updateModel(rawModel ?: return@withContext, index, data, flexiPresentation!!)
                    if (flexiController != null) {
                        display(updatedModel)
                    }
                    val childReadyState = waitOnReady()
                    super@FlexiImageComponent.proceed(updatedModel, childReadyState, gifPlayer, flexiPresentation!!, flexiController!!)
                }
                return@withContext
            } else {
                // No wait follows the final failed check; the loop ends and the give-up warning is
                // logged.
                if (executeAttempt < (maxHealthCheckAttempt - 1)) {
                    // wait a little before retrying
                    delay(nextDelay)
                    Logger.w(healthCheckState, "Delay before attempt $executeAttempt")
                    nextDelay = (nextDelay * 2L).coerceAtMost(maxNextDelay)
                    continue
                }
            }
        }
        Logger.w(healthCheckState, "Main thread unhealthy after $maxHealthCheckAttempt attempts")
    }

    suspend fun display(model: FlexiElement) {
        if (model.value == null) {
            // An element without a value has nothing to load, so it is marked ready at once and
            // anything waiting on it is not held up.
            post { childContentState.value = IFlexiWaitable.FlexiWaitableState.Ready }
            return
        }

        // Only the exact string "true" stretches the image to fill; any other value keeps its
        // aspect ratio.
        childComponent.scaleType = if (model.designsNotNull.objectFit == "true") ImageView.ScaleType.FIT_XY else ImageView.ScaleType.FIT_CENTER

        // falls back to the default context when the presentation provides none
        val itgContextInternal = flexiPresentation?.itgContextInternal ?: { ITGLogger.ITGContextInternal.DEFAULT }
        ImageUtils.loadImageDrawable(
            childComponent,
            LibraryModule.environment.prepareResourceUrl(model.value ?: ""),
            itgContextInternal,
            {
                /** need to update the internal ready state */
                childContentState.value = IFlexiWaitable.FlexiWaitableState.Ready
            },
            {
                /** clear for safety */
                childComponent.setImageDrawable(null)
                /** give up if the image could not be loaded */
                childContentState.value = IFlexiWaitable.FlexiWaitableState.TerminatingError(model.value.toString())
            }
        )
    }
}
