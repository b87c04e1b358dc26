/*
 * Holds the shared core configuration: app, device and network settings, the player controls class
 * for each item type, measurement event schemas, and mutable session values such as keep-alive
 * intervals and referrer. It derives two values: the version code, read once at construction, and
 * the session length in milliseconds, recomputed on each read.
 */
package com.jalnovan.kscore

import android.content.Context
import android.content.pm.PackageManager
import android.util.ArrayMap
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.model.schema.Event
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import java.util.EnumMap
import org.json.JSONObject

class Data(
    var domoEnabled: Boolean = true,
    val applicationContext: Context,
    val prefFileName: String,
    val platform: String,
    val isAbroad: Boolean,
    val appId: String,
    val deviceId: String,
    val requestTimeout: Int,
    val networkRequestsCount: Int,
    val consumerType: String,
    val castConsumerType: String,
    val layoutMap: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
    var keys: ArrayMap<String, String> = ArrayMap(),
    var fabricated: JSONObject = JSONObject(),
    val eventSchemas: EnumMap<EventType, Event> = EnumMap(EventType::class.java),
    var keep_alive_interval: Int = 60,
    var keep_alive_interval_shorts: Int = 20,
    internal var session_length_minutes: Int = 30,
    internal var pageReferrer: String = "",
    internal var clickId: String = "",
    val IUdefaultUrl : String,
    val IUsecondPreloadUrl : String,
    val advertiserId : String,
) {
    /**
     * Read from the package manager; a NameNotFoundException yields an empty string instead of
     * failing construction.
     */
    val versionCode: String = try {
        applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).longVersionCode.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * Tracks later changes to session_length_minutes; the default 30 gives 30 * 60 * 1000 =
     * 1,800,000.
     */
    val sessionTimeInMillis: Int
        get() = session_length_minutes * 60 * 1000
}
