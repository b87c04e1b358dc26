/*
 * Turns raw frame bytes into a Bitmap by handing them, with the decode plan, to
 * FlexiFrameResolver.buildBitmap.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.graphics.Bitmap

import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.mc.DecodePlan

internal suspend fun buildBitmapFromBytes(bytes: ByteArray, decodePlan: DecodePlan): Bitmap? =
    FlexiFrameResolver.buildBitmap(bytes, decodePlan)
