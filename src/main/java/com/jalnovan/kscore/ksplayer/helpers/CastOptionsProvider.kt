/*
 * Supplies the Cast framework with its options. The receiver app id comes from the cast_app_id
 * entry in the application's manifest meta-data. Media notifications and the expanded controller
 * both open ExpandedControlsActivity, and launches ask for an Android-compatible receiver in
 * English. No extra session providers are added. The nested ImagePickerImpl picks a WebImage from
 * media metadata by hint type.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage
import com.jalnovan.kscore.ksplayer.controller.ExpandedControlsActivity

import java.util.Locale

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // A missing meta-data bundle, a missing key or a failed lookup all fall back to the empty
        // string instead of throwing.
        val appId = try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString("cast_app_id") ?: ""
        } catch (_: Exception) {
            ""
        }
        Log.d("castOptions", "getCastOptions: $appId")

        // The int array holds indices into the action list for the compact notification: 1 and 2
        // pick toggle playback and stop casting, which leaves rewind and forward for the expanded
        // view.
        val notificationOptions =  NotificationOptions.Builder().setActions(
            listOf(
                MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_STOP_CASTING,
                MediaIntentReceiver.ACTION_FORWARD
            ), intArrayOf(1, 2)
        )
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        // The locale sent at launch is English whatever the device locale is.
        val launchOptions: LaunchOptions = LaunchOptions.Builder()
            .setAndroidReceiverCompatible(true)
            .setLocale(Locale.ENGLISH)
            .build()

        return CastOptions.Builder().setLaunchOptions(launchOptions).setReceiverApplicationId(appId)
            .setCastMediaOptions(mediaOptions).build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): MutableList<SessionProvider>? {
        // Null means only the default Cast session provider is used.
        return null
    }

    private class ImagePickerImpl : ImagePicker() {
        override fun onPickImage(
            mediaMetadata: MediaMetadata?,
            hints: ImageHints
        ): WebImage? {
            // This first image is only logged; the returned image is chosen below.
            val image = mediaMetadata?.images?.firstOrNull()
            Log.d("castImages", "onPickImage: $image")
            val type = hints.type
            return if (mediaMetadata != null && mediaMetadata.hasImages()) {
                val images = mediaMetadata.images
                // With one image, that image is returned for any hint; otherwise hint type 0 takes
                // the first and any other type takes the second. Example: two images with type 1
                // return images[1]. Null metadata or no images give null.
                when {
                    images.size == 1 -> {
                        images[0]
                    }
                    type == 0 -> {
                        images[0]
                    }
                    else -> {
                        images[1]
                    }
                }
            } else null
        }
    }
}
