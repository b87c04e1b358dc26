/*
 * Builds the AnalyticsMetadata sent with analytics: country, OS label, model and device type,
 * where an "AFT" model or TV UI mode counts as TV.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.os.Build
import com.valnolio.inthegametv.domain.model.AnalyticsMetadata

object AnalyticsUtils {

    /** build an AnalyticsMetadata in one go */
    fun metadata(context: Context): AnalyticsMetadata =
        AnalyticsMetadata(
            country = context.country(),
            os = os(context),
            model = model(),
            deviceType = context.deviceType()
        )

    /**
     * Only the first locale counts: "IL" stays, and any other country or an empty locale list
     * yields "US".
     */
    private fun Context.country() =
        resources.configuration.locales.let { locales ->
            if (locales.size() > 0 && locales[0].country == "IL") "IL" else "US"
        }

    fun os(context: Context): String {
        return if (Build.MODEL.contains("AFT")) "Fire TV"
        else if (DeviceUtils.isTV(context)) "Android TV"
        else "Android Mobile"
    }

    private fun Context.deviceType() =
        if (Build.MODEL.contains("AFT") || DeviceUtils.isTV(this)) "tv" else "mobile"

    fun model(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Manufacturer "Xiaomi" with model "MiBOX4" gives "Xiaomi_MiBOX4", while a model already
        // starting with the maker name is kept as is.
        return if (model.startsWith(manufacturer)) model else "${manufacturer}_$model"
    }
}
