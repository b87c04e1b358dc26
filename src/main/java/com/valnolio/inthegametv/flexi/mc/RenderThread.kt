package com.valnolio.inthegametv.flexi.mc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Owns its own Looper; draw() and the recycling of currentBitmap run only on this thread.
 */
class RenderThread(private val textureView: TextureView) : Thread("SpriteRenderThread") {

    /* thread-safe one-shot “ready” flag */
    private val readyLatch = CountDownLatch(1)

    /**
     * Assigned in run(), so setFrame() and quit() must come after awaitReady().
     */
    private lateinit var handler: Handler
    private var currentBitmap: Bitmap? = null

    private val srcRect = Rect()
    private val dstRect = RectF()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Each field is volatile on its own, so one draw may mix values from two setFrame() calls.
     */
    @Volatile private var frameX = 0
    @Volatile private var frameY = 0
    @Volatile private var frameW = 0
    @Volatile private var frameH = 0
    @Volatile private var dstLeft = 0f
    @Volatile private var dstTop = 0f
    @Volatile private var dstRight = 0f
    @Volatile private var dstBottom = 0f

    //  ➜ holds the newest bitmap supplied by the UI thread
    private val pendingBitmap = AtomicReference<Bitmap?>(null)

    /* ---------- thread life-cycle ---------- */
    override fun run() {
        Looper.prepare()
        handler = Handler(Looper.myLooper()!!)
        readyLatch.countDown()          // <-- handler is ready
        Looper.loop()
    }

    /** Block until the message queue exists.  Safe from any thread. */
    fun awaitReady() = readyLatch.await()

    /* ---------- public API ---------- */
    fun setFrame(
        bmp: Bitmap,
        x: Int, y: Int, w: Int, h: Int,
        left: Float, top: Float, right: Float, bottom: Float
    ) {
        frameX = x; frameY = y; frameW = w; frameH = h
        dstLeft = left; dstTop = top; dstRight = right; dstBottom = bottom

        // 1. copy the bitmap so it can outlive the caller’s buffer
        val localCopy = bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, /*isMutable=*/false)

        // 2. push it into the atomic reference (recycle previous if still unused)
        val old = pendingBitmap.getAndSet(localCopy)
        // A pending bitmap that draw() never adopted is freed here, but never the one currently
        // being drawn.
        if (old != null && old !== currentBitmap) old.recycle()

        // 3. schedule to draw
        handler.post { draw() }
    }

    /* ---------- drawing ---------- */
    private fun draw() {
        // 1. adopt the newest bitmap (if any)
        pendingBitmap.getAndSet(null)?.let { newBmp ->
            currentBitmap?.recycle()
            currentBitmap = newBmp
        }

        val bmp = currentBitmap ?: return

        // 2. get a canvas
        val canvas: Canvas = try {
            // lockCanvas() returns null when no surface is available, and the frame is then
            // skipped.
            textureView.lockCanvas() ?: return
        } catch (_: IllegalStateException) {
            return
        }

        /* ---------- draw ---------- */
        try {
            canvas.drawColor(Color.BLACK)

            // For example, x=10 and w=50 select source columns 10 to 60.
            srcRect.set(frameX, frameY, frameX + frameW, frameY + frameH)
            dstRect.set(dstLeft, dstTop, dstRight, dstBottom)
            canvas.drawBitmap(bmp, srcRect, dstRect, paint)
        } finally {
            // Unlocking in finally keeps the canvas from staying locked if drawing throws.
            try {
                textureView.unlockCanvasAndPost(canvas)
            } catch (_: IllegalStateException) {
                /* view destroyed between lock and post: ignore */
            }
        }
    }

    /* ---------- shutdown ---------- */
    fun quit() {
        // Queued draws are dropped. The cleanup then runs on this thread, after any draw in
        // progress, and quitting the looper ends run().
        handler.removeCallbacksAndMessages(null)
        handler.post {
            currentBitmap?.recycle()
            currentBitmap = null
            // free any bitmap still sitting in the atomic ref
            pendingBitmap.getAndSet(null)?.recycle()
            handler.looper.quit()
        }
    }
}
