/*
 * Builds a Bitmap from a resolver item's bitmap data through FlexiFrameResolver.buildBitmap.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.graphics.Bitmap

import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.mc.DecodePlan

/**
 * Returns null without calling the resolver when the item holds no bitmap data.
 */
internal suspend fun buildFrameBitmap(bitmapItem: FlexiFrameResolver.BitmapItem, decodePlan: DecodePlan): Bitmap? =
    bitmapItem.bitmapData?.let { FlexiFrameResolver.buildBitmap(it, decodePlan) }
