/*
 * Loads images through Glide in three ways: into an ImageView, as a preloaded bitmap, or as a
 * blocking cache download on the IO dispatcher. The two callback loaders share one RequestListener
 * from listener, and every failure path ends in reportFailure.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Image loading through Glide. A failed load is reported as an error event (code 44) with the
 * caller's context.
 */
object ImageUtils {

    private fun reportFailure(url: String, itgContext: suspend () -> ITGLogger.ITGContextInternal) {
        ITGLogger.sendErrorEvent(AnalyticsContext(44, null, "Image loading failed", url), itgContext)
    }

    private fun <T : Any> listener(
        url: String,
        itgContext: () -> ITGLogger.ITGContextInternal,
        onSuccess: (T) -> Unit,
        onFail: () -> Unit
    ) = object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>,
            isFirstResource: Boolean
        ): Boolean {
            // Wraps the plain context lambda in a suspend one, which is the form reportFailure
            // takes.
            reportFailure(url) { itgContext() }
            onFail()
            // Returning false leaves the failure for Glide to finish, so a view target still gets
            // its usual failure handling after onFail.
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any,
            target: Target<T>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onSuccess(resource)
            // Returning false lets Glide still hand the resource to its target, so the ImageView
            // is filled after onSuccess runs.
            return false
        }
    }

    fun loadImageDrawable(
        imageView: ImageView,
        imageUrl: String,
        itgContext: () -> ITGLogger.ITGContextInternal,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        Glide.with(imageView).load(imageUrl)
            .listener(listener<Drawable>(imageUrl, itgContext, { onSuccess() }, onFail))
            .into(imageView)
    }

    fun loadImage(
        context: Context,
        url: String,
        itgContext: () -> ITGLogger.ITGContextInternal,
        onSuccess: (Bitmap) -> Unit,
        onFail: () -> Unit
    ) {
        // preload() fills Glide's cache without a view, so the bitmap reaches the caller only
        // through onSuccess; the application context keeps the request off any activity's
        // lifecycle.
        Glide.with(context.applicationContext).asBitmap().load(url)
            .listener(listener(url, itgContext, onSuccess, onFail))
            .preload()
    }

    /**
     * Downloads an image into Glide's cache, trying its webp variant first and then the original.
     */
    suspend fun loadBiImageSuspend(
        context: Context,
        url: String,
        onError: suspend () -> ITGLogger.ITGContextInternal
    ) = withContext(Dispatchers.IO) {
        val biUrl = LibraryModule.environment.prepareResourceBiUrl(url)
        // any stops at the first success, so the original is fetched only when the webp attempt
        // fails. A null variant is skipped, and with both null nothing is tried and the failure is
        // reported.
        val loaded = listOfNotNull(biUrl.webpUrl, biUrl.originalUrl).any { candidate ->
            runCatching {
                // get() blocks until the download ends or throws, hence the IO dispatcher;
                // runCatching turns any failure into a miss for that candidate.
                Glide.with(context.applicationContext).downloadOnly().load(candidate).submit().get()
            }.isSuccess
        }
        if (!loaded) reportFailure(url, onError)
    }
}
