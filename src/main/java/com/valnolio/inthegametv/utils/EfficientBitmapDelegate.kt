package com.valnolio.inthegametv.utils

import android.graphics.Bitmap
import com.valnolio.inthegametv.di.LibraryModule
import kotlin.reflect.KProperty

/**
 * Holds one bitmap and recycles the previous one when a different bitmap is assigned.
 */
internal class EfficientBitmapDelegate {

    private var bitmap: Bitmap? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = bitmap

    /**
     * Bitmaps are compared by generationId. Assigning null when the value is already null is also
     * a no-op.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Bitmap?) {

        // key values for cleaning bitmap
        val newHashKey = value?.generationId

        // prevent bitmap recycling if the property is being set to the same bitmap
        if (newHashKey == bitmap?.generationId) {
            return
        }

        try {
            // recycle current bitmap, but only if not the same as the new bitmap and not null
            if (value == null
                || bitmap == null
                || value.generationId != bitmap?.generationId
            ) {
                // Once recycled, the old bitmap must not be drawn by anyone still holding a
                // reference to it.
                bitmap?.recycle()
            }
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }

        bitmap = value
    }
}
