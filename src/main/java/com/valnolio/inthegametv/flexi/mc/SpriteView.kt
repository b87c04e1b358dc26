/*
 * Transparent TextureView that is its own surface listener. It starts a RenderThread when the
 * surface appears and stops it when the surface is destroyed. In between, it passes each frame,
 * with its source and destination rectangles, to that thread.
 */
package com.valnolio.inthegametv.flexi.mc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

class SpriteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    private var renderThread: RenderThread? = null

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
        renderThread = RenderThread(this).also {
            it.start()
            // Blocks until the thread's Handler exists, so an early setFrame cannot post to an
            // uninitialised handler.
            it.awaitReady()
        }                       // spin up worker thread
    }
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        renderThread?.quit()
        renderThread = null
        return true                         // surface may be released
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, w: Int, h: Int) {}
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /** Hands a frame to the render thread, if one is running. */
    fun displayFrame(
        bitmap: Bitmap,
        srcX: Int, srcY: Int, srcW: Int, srcH: Int,
        dstLeft: Float, dstTop: Float, dstRight: Float, dstBottom: Float
    ) {
        // Frames that arrive with no surface, before it is created or after it is destroyed, are
        // dropped.
        renderThread?.setFrame(bitmap, srcX, srcY, srcW, srcH,
            dstLeft, dstTop, dstRight, dstBottom)
    }
}
