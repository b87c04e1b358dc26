/*
 * Renders a QR code image from the element's value after variable substitution. proceed stores the
 * raw model and controller, and display resolves the text, builds a black-and-white bitmap and
 * unlocks the child content state. refresh reuses that stored state: it waits on the IO dispatcher
 * until the main thread reports healthy, then rebuilds the model and redraws on Main.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.QRUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock

/** Component to render QR code **/
class FlexiQrCodeComponent(context: Context) :
    FlexiBaseComponent<AppCompatImageView>(context, AppCompatImageView(context))
{
    /**
     * Checks main-thread health up to 15 times, with waits of 100, 200, 400, 800, 1600 and 3200
     * ms, then 5000 ms each. No wait follows the last failed check.
     */
    override suspend fun refresh(index: Int?, data: JsonObject?) = withContext(Dispatchers.IO) {
        val maxAttempts = 15
        var delayMs = 100L
        val maxDelayMs = 5000L
        for (attempt in 0 until maxAttempts) {
            if (!LibraryModule.isMainThreadHealthy()) {
                if (attempt < maxAttempts - 1) {
                    kotlinx.coroutines.delay(delayMs)
                    Logger.w("UIHealthCheck", "Delay before attempt $attempt")
                    delayMs = (delayMs * 2).coerceAtMost(maxDelayMs)
                }
                continue
            }
            withContext(Dispatchers.Main) {
                Logger.v("UIHealthCheck", "Execute after $attempt attemps")
                // If the raw model is null, refresh ends here without drawing, because the return
                // below follows this block.
                val rawModel = rawModel ?: return@withContext
                val model = updateModel(rawModel, index, data, flexiPresentation!!)
                flexiController?.let { display(model, it, index, data) }
                // Calls the base proceed directly and skips this class's override. rawModel and
                // flexiController keep their values, and display does not run a second time.
                super@FlexiQrCodeComponent.proceed(
                    model,
                    waitOnReady(),
                    gifPlayer,
                    flexiPresentation!!,
                    flexiController!!
                )
            }
            return@withContext
        }
        Logger.w("UIHealthCheck", "Main thread unhealthy after $maxAttempts attempts")
    }

    override suspend fun proceed(model: FlexiElement, waitOnReady: Boolean, gifPlayer: GifPlayer?, flexiPresentation: FlexiMainComponent.FlexiPresentation, flexiController: FlexiController) {
        this.rawModel = model
        this.flexiController = flexiController
        // The model is updated without index or data, so display takes the non-indexed variable
        // path.
        val model = updateModel(model, null, null, flexiPresentation)
        super.proceed(model, waitOnReady, gifPlayer, flexiPresentation, flexiController)
        display(model, flexiController, null, null)
    }

    suspend fun display(model: FlexiElement,
                        flexiController: FlexiController,
                        index: Int?,
                        data: JsonObject?) {
        // With no value, the image stays as it was and the content state is not unlocked.
        if (model.value == null) return
        childComponent
            .apply {
                val text =
                    if (index != null && data != null)
                        flexiController.variableManager.execute(model.value ?: "", index, flexiPresentation!!)
                    else
                        flexiController.variableManager.execute(model.value ?: "", flexiPresentation!!)

                val bitmap = with(QRUtils) { text.genBlackWhiteQR() }
                // If QR generation returns a null bitmap, the image is cleared instead of keeping
                // the old one.
                setImageDrawable(bitmap?.let { BitmapDrawable(this@FlexiQrCodeComponent.resources, bitmap)})
                // This runs even when the bitmap is null, so anything waiting on this component is
                // released.
                childContentState.tryUnlock()
            }
    }
}
