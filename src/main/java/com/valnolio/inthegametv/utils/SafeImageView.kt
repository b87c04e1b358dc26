/*
 * An ImageView that catches any exception from its normal drawing and prints it only when library
 * logs are enabled, instead of crashing.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Canvas
import android.widget.ImageView
import com.valnolio.inthegametv.di.LibraryModule

class SafeImageView(context: Context) : ImageView(context) {
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
        }
    }
}
