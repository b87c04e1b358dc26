/*
 * Makes Glide load every GlideUrl to an InputStream through the given OkHttpClient, replacing the
 * loader Glide had registered for that pair, so image requests use that client's settings.
 */
package com.valnolio.inthegametv.di

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import okhttp3.OkHttpClient
import java.io.InputStream

object GlideModule {

    fun init(context: Context, okHttpClient: OkHttpClient) {
        Glide.get(context.applicationContext).registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }
}
