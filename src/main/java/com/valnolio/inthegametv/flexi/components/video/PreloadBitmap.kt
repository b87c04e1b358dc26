/*
 * Builds a Bitmap from the view model's next bitmap data for the item's index, or returns null
 * when there is none.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.graphics.Bitmap
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.mc.DecodePlan

internal suspend fun FlexiVideoComponent.preloadBitmap(item: FlexiFrameResolver.BitmapItem, decodePlan: DecodePlan?): Bitmap? =
    viewModel.getNextBitmap(item.index)?.bitmapData?.let {
        // decodePlan must be non-null whenever bitmap data is found.
        FlexiFrameResolver.buildBitmap(it, decodePlan!!)
    }
