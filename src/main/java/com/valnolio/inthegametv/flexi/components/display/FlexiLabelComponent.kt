/*
 * Renders a text label from a flexi model. proceed stores the raw model and controller, resolves
 * the model with no index or data, and runs the base setup. It then shows text built by the
 * controller's variable manager and listens for key updates for as long as the view's lifecycle
 * lasts. refresh rebuilds the stored raw model for an index and data, then shows it again on the
 * main thread, but only once the main thread reports healthy.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.text.InputType
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock

class FlexiLabelComponent(context: Context) : FlexiBaseComponent<AppCompatTextView>(context, AppCompatTextView(context)) {
    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // refresh rebuilds from rawModel and reads flexiController later, so both must be stored
        // before any refresh runs.
        this@FlexiLabelComponent.rawModel = model
        this@FlexiLabelComponent.flexiController = flexiController
        val updatedModel = updateModel(model, null, null, flexiPresentation)
        super.proceed(updatedModel, waitOnReady, gifPlayer, flexiPresentation, flexiController)

        childComponent.includeFontPadding = false

        display(updatedModel, flexiController, null, null)
        // Collection is tied to lifecycleScope, so update runs for each emitted key until that
        // scope is cancelled.
        flexiController.variableManager.keyUpdatedFlow.onEach { it -> update(it) }.launchIn(lifecycleScope)
    }

    suspend fun display(model: FlexiElement, flexiController: FlexiController, index: Int?, data: JsonObject?){
        if(model.isMultipleLine) {
            childComponent.apply {
                isElegantTextHeight = true
                inputType =  InputType.TYPE_TEXT_FLAG_MULTI_LINE
                isSingleLine = false
            }
        }
        // The indexed overload is chosen only when both index and data are non-null, yet data is
        // never passed to execute. A null preprocessed value becomes an empty string.
        if(index == null || data == null)
            childComponent.text = flexiController.variableManager.execute(model.valuePreprocessed ?: "", flexiPresentation!!)
        else
            childComponent.text = flexiController.variableManager.execute(model.valuePreprocessed ?: "", index, flexiPresentation!!)
        // Releases anything waiting on the content state once the text has been set.
        childContentState.tryUnlock()
    }

    override suspend fun refresh(index: Int?, data: JsonObject?){
        // Waits with exponential backoff until the main thread is responsive, then refreshes on it.
        withContext(Dispatchers.IO){
            var delayTime = 100L

            // In the worst case the delays are 100, 200, 400, 800, 1600 and 3200 ms, then 5000 ms
            // eight times, about 46.3 s in all, with no delay after the fifteenth check.
            repeat(15) { attempt ->
                val isResponsive = LibraryModule.isMainThreadHealthy()
                if (!isResponsive) {
                    if(attempt < 15 - 1){
                        delay(delayTime)
                        Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                        delayTime = (delayTime * 2).coerceAtMost(5000L)
                    }
                    // This ends only the current attempt, and the loop moves on to the next check.
                    return@repeat
                }
                else
                {
                    withContext(Dispatchers.Main) {
                        Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                        // A null rawModel leaves the main-thread block without drawing anything.
                        val updatedModel = updateModel(rawModel ?: return@withContext, index, data, flexiPresentation!!)
                        flexiController?.let { display(updatedModel, it, index, data) }
                        val deferredWaitOnReady = waitOnReady()
                        super@FlexiLabelComponent.proceed(updatedModel, deferredWaitOnReady, gifPlayer, flexiPresentation!!, flexiController!!)
                        return@withContext
                    }
                    // Since repeat is inline, this return leaves the outer IO block. A healthy
                    // check therefore ends the retries and skips the unhealthy warning.
                    return@withContext
                }

            }

            Logger.w("UIHealthCheck", "Main thread unhealthy after 15 attempts")
            return@withContext
        }
    }
}
