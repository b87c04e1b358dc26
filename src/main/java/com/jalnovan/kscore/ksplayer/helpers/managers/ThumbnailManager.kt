/*
 * Loads seek-preview thumbnails by putting a frame number into a URL template, fetching the image
 * with Glide and keeping the bitmaps in an LRU memory cache. init must run first, because it sets
 * the template that getThumbnail and cacheThumbnails both read. Each getThumbnail call shows the
 * frame it asks for and also prefetches ten nearby frames in the seek direction. onImage reports
 * the shown frame, and onLazyInitCounter reports each prefetched frame.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.LruCache
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ThumbnailManagerCallbacks

class ThumbnailManager(
    val context: Context,
    val thumbnailManagerCallbacks: ThumbnailManagerCallbacks?
) {

    private var thumbnailsBaseUrl = ""
    /**
     * Holds the path of the latest getThumbnail request. A load that finishes after a newer
     * request has changed this path is still cached but is not shown.
     */
    private var imagePath = ""

    private var max = 0

    private var skipFrames = 10

    private var maxCacheSize: Int = ((Runtime.getRuntime().maxMemory() / 1024).toInt()) / 8  // use 1/8 of the max heap, in kilobytes

    /**
     * Keys are the resolved thumbnail URLs. Once the summed kilobyte sizes pass maxCacheSize, put
     * evicts the least recently used bitmaps.
     */
    val memCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(maxCacheSize) {
        // entries are measured in kilobytes to match maxCacheSize
        override fun sizeOf(key: String, bitmap: Bitmap): Int = bitmap.byteCount / 1024
    }


    fun init(ksPlayer: KsPlayer?) {
        thumbnailsBaseUrl = ksPlayer?.playlist?.videoDetails?.thumbnailPath ?: ""
        max = ksPlayer?.ksContentDuration ?: 0
    }

    fun getThumbnail(position: Long, isFfw: Boolean, lazyInitCounter: Int) {
        // One frame covers 10000 position units, and the division truncates: position 125000 gives
        // frame 12.
        val frameNumber: Int = (position / 10000).toInt()
        imagePath = thumbnailsBaseUrl.replace("%frameNumber%", "$frameNumber")

        val bitmapInCache = memCache.get(imagePath)
        if (bitmapInCache != null) {
            thumbnailManagerCallbacks?.onImage(bitmapInCache)
            Log.d("thumbnail", "image is at cache $imagePath")
            cacheThumbnails(frameNumber, isFfw)
            return
        }

        // Once lazyInitCounter is non-zero, the prefetch window starts skipFrames away from the
        // current frame. Going forward from frame 12 it covers frames 22 to 31, but when the
        // counter is zero it covers frames 12 to 21.
        cacheThumbnails(
            if (lazyInitCounter != 0) {
                if (isFfw) skipFrames + frameNumber else frameNumber - skipFrames
            } else {
                frameNumber
            },
            isFfw
        )

        // Captured here because a later call may replace imagePath before this load completes.
        val requestedPath = imagePath
        Glide.with(context)
            .asBitmap()
            .load(imagePath)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        memCache.put(requestedPath, resource)
                    } catch (e: Exception) {
                        Utils.log(message = "out of memory for thumbnails")
                    }

                    if (requestedPath == imagePath) thumbnailManagerCallbacks?.onImage(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }


    private fun cacheThumbnails(frameLocation: Int, isFfw: Boolean) {
        // Walks ten frames from frameLocation, upward when fast-forwarding and downward otherwise.
        for (i in 0 until 10) {
            val frameNumber = if (isFfw) frameLocation + i else frameLocation - i
            val path = thumbnailsBaseUrl.replace("%frameNumber%", "$frameNumber")

            if (memCache.get(path) == null) {
                Log.d("cacheThumbnail", "start cache number $i")
                Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            try {
                                Log.d("cacheThumbnail", "load cache")
                                // Checked again because another request for the same path may have
                                // stored the bitmap while this one was loading.
                                if (memCache.get(path) == null) {
                                    memCache.put(path, resource)
                                }

                                thumbnailManagerCallbacks?.onLazyInitCounter()
                                Log.d("thumbnail", "add image at $path to cache")
                            } catch (e: Exception) {
                                Utils.log(message = "out of memory for thumbnails")
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            } else {
                // Frames that are already cached report at once, so onLazyInitCounter fires for
                // each of the ten frames that is cached or finishes loading.
                thumbnailManagerCallbacks?.onLazyInitCounter()
            }
        }
    }
}
