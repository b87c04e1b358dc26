/*
 * Stateless helpers shared across the library: JSON readers that turn missing or null values into
 * defaults, plain and AES-GCM encrypted files under filesDir, private preferences, device and app
 * facts, Gson round trips for feed lists, ad request targeting and the player's ad policy from
 * KsCoreConfig ad rules. All state lives outside the object, in preference files, files on disk
 * and the key fileKey makes on first use; saveEncryptedJson and loadEncryptedJson must reach the
 * same key for a file to read back.
 */
package com.jalnovan.kscore.helpers

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.core.content.edit
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.ksmeasurements.helpers.BooleanState
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.theme.Theme
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object Utils {
    private const val TAG = "KsCore"
    const val FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID = "FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID"
    const val FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT = "FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT"

    // JSON readers: a missing key or a JSON null gives the default.
    fun getJsonStringValue(jsonObject: JSONObject, key: String, defaultValue: String = ""): String =
        if (jsonObject.isNull(key)) defaultValue else jsonObject.optString(key, defaultValue)

    /**
     * Kotlin compiles an extension's receiver as its first parameter, so without this name the
     * extension would clash on the JVM with the function above; the other JvmName annotations
     * exist for the same reason.
     */
    @JvmName("getJsonStringValueExt")
    fun JSONObject.getJsonStringValue(key: String, defaultValue: String = ""): String = getJsonStringValue(this, key, defaultValue)

    /**
     * optInt also coerces numeric strings, so "7" gives 7, while a missing key, a JSON null or
     * non-numeric text gives the default.
     */
    fun getJsonIntValue(jsonObject: JSONObject, key: String, defaultValue: Int = 0): Int = jsonObject.optInt(key, defaultValue)

    @JvmName("getJsonIntValueExt")
    fun JSONObject.getJsonIntValue(key: String, defaultValue: Int = 0): Int = optInt(key, defaultValue)

    fun getJsonLongValue(jsonObject: JSONObject, key: String, defaultValue: Long = 0L): Long = jsonObject.optLong(key, defaultValue)

    @JvmName("getJsonLongValueExt")
    fun JSONObject.getJsonLongValue(key: String, defaultValue: Long = 0L): Long = optLong(key, defaultValue)

    fun getJsonBooleanValue(jsonObject: JSONObject, key: String, defaultValue: Boolean = false): Boolean =
        jsonObject.optBoolean(key, defaultValue)

    @JvmName("getJsonBooleanValueExt")
    fun JSONObject.getJsonBooleanValue(key: String, defaultValue: Boolean = false): Boolean = optBoolean(key, defaultValue)

    fun getJsonFloatValue(jsonObject: JSONObject, key: String, defaultValue: Double = 0.0): Float =
        jsonObject.optDouble(key, defaultValue).toFloat()

    /**
     * Never null: a missing key or a non-object value gives a new empty JSONObject that is not
     * attached to the parent, so writes to it do not reach jsonObject.
     */
    fun getJsonObject(jsonObject: JSONObject, key: String): JSONObject = jsonObject.optJSONObject(key) ?: JSONObject()

    @JvmName("getJsonObjectExt")
    fun JSONObject.getJsonObject(key: String): JSONObject = getJsonObject(this, key)

    fun getJsonArray(jsonObject: JSONObject, key: String): JSONArray = jsonObject.optJSONArray(key) ?: JSONArray()

    fun isEmpty(jsonObject: JSONObject): Boolean = jsonObject.length() == 0
    fun isEmpty(jsonArray: JSONArray): Boolean = jsonArray.length() == 0
    /**
     * Empty means equal, by the type's equals, to a freshly built Theme(); FeedItem is judged the
     * same way.
     */
    fun isEmpty(theme: Theme): Boolean = theme == Theme()
    fun isEmpty(feedItem: FeedItem): Boolean = feedItem == FeedItem()
    fun isNotEmpty(jsonObject: JSONObject): Boolean = !isEmpty(jsonObject)
    fun isNotEmpty(jsonArray: JSONArray): Boolean = !isEmpty(jsonArray)
    fun isNotEmpty(theme: Theme): Boolean = !isEmpty(theme)
    fun isNotEmpty(feedItem: FeedItem): Boolean = !isEmpty(feedItem)

    @JvmName("isNotEmptyExt")
    fun JSONObject.isNotEmpty(): Boolean = isNotEmpty(this)

    @JvmName("isNotEmptyArrayExt")
    fun JSONArray.isNotEmpty(): Boolean = isNotEmpty(this)

    val JSONObject.isNotEmpty: Boolean
        /**
         * A Kotlin property named isNotEmpty gets a JVM getter of that name, which would clash
         * with isNotEmpty(JSONObject), hence the explicit getter name.
         */
        @JvmName("isNotEmptyProperty") get() = isNotEmpty(this)

    // Files in filesDir
    fun loadJson(context: Context, fileName: String): String =
        File(context.filesDir, fileName).takeIf { it.exists() }?.readText() ?: ""

    fun saveJson(context: Context, fileName: String, json: String) = File(context.filesDir, fileName).writeText(json)

    fun deleteFile(context: Context, fileName: String) = File(context.filesDir, fileName).delete()

    /**
     * AES-GCM with a random key kept in this app's private preferences; the IV leads the file.
     */
    fun saveEncryptedJson(context: Context, fileName: String, json: String) {
        // A fresh 12-byte IV for each save, since GCM must not reuse an IV under one key; the file
        // is IV, ciphertext, then 16-byte tag, so 100 bytes of JSON take 128 on disk.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, fileKey(context), GCMParameterSpec(128, iv))
        File(context.filesDir, fileName).writeBytes(iv + cipher.doFinal(json.toByteArray()))
    }

    /**
     * A missing file, one shorter than 12 bytes, a changed key or bytes failing the tag check all
     * end in an empty string.
     */
    fun loadEncryptedJson(context: Context, fileName: String): String = try {
        val bytes = File(context.filesDir, fileName).readBytes()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV written by saveEncryptedJson.
        cipher.init(Cipher.DECRYPT_MODE, fileKey(context), GCMParameterSpec(128, bytes, 0, 12))
        String(cipher.doFinal(bytes, 12, bytes.size - 12))
    } catch (e: Exception) {
        ""
    }

    /**
     * Made on first use and reused after; if this preference is cleared, a new key replaces it and
     * older files load as empty strings.
     */
    private fun fileKey(context: Context): SecretKeySpec {
        val prefs = context.getSharedPreferences("ks_core_file_key", Context.MODE_PRIVATE)
        // 32 random bytes make an AES-256 key, stored as Base64 without line breaks so the decode
        // below reads it back exactly.
        val stored = prefs.getString("key", null) ?: Base64.encodeToString(
            ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP
        ).also { prefs.edit { putString("key", it) } }
        return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
    }

    // Preferences
    fun getStringFromPreferences(context: Context, prefsName: String, key: String): String =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "") ?: ""

    /**
     * The core-ktx edit block applies asynchronously by default: the value is visible at once but
     * reaches disk later.
     */
    fun saveStringToPreferences(context: Context, prefsName: String, key: String, value: String) =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit { putString(key, value) }

    fun getLongFromPreferences(context: Context, prefsName: String, key: String, default: Long): Long =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, default)

    fun saveLongToPreferences(context: Context, prefsName: String, key: String, value: Long) =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit { putLong(key, value) }

    fun removeFromPreferences(context: Context, prefsName: String, key: String) =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit { remove(key) }

    // Device and app
    fun getAdvertisingId(context: Context): String = try {
        // A blocking call that throws on the main thread or without the service; every failure,
        // like a null id, gives an empty string.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * The measurements user id, created once and kept in the measurements preferences.
     */
    fun getUserId(context: Context): String {
        val prefsName = context.getString(com.jalnovan.kscore.R.string.measurements_shared_preferences_file_key)
        // An empty stored value means no id yet, so a random UUID is saved and returned, and later
        // calls read that same id.
        return getStringFromPreferences(context, prefsName, "user_id").ifBlank {
            java.util.UUID.randomUUID().toString().also { saveStringToPreferences(context, prefsName, "user_id", it) }
        }
    }

    fun getCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * A Long on success but an empty String on failure, so callers must check the type.
     */
    fun getAppVersionCode(context: Context): Any = try {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    } catch (e: Exception) {
        ""
    }

    fun getAppVersionStringName(context: Context): String = getAppVersionName(context)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getDp(context: Context): Float = context.resources.displayMetrics.density

    /**
     * Anything but landscape, including an undefined orientation, counts as portrait.
     */
    fun getDeviceOrientation(context: Context): String =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    /**
     * The offset in effect now, daylight saving included, in whole minutes: UTC+2 gives 7,200,000
     * / 60,000 = 120.
     */
    val currentTimezoneOffsetInMinutes: Int
        get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000

    val currentTimezoneName: String
        get() = TimeZone.getDefault().id

    // Feed and ads
    fun getFilterHistoryMode(context: Context): Boolean =
        context.getSharedPreferences(KsCoreManager.appPrefsName, Context.MODE_PRIVATE).getBoolean("filterHistoryMode", true)

    fun getShuffleMode(context: Context): Boolean =
        context.getSharedPreferences(KsCoreManager.appPrefsName, Context.MODE_PRIVATE).getBoolean("shuffleMode", true)

    fun asString(items: List<FeedItem>): String = Gson().toJson(items)

    /**
     * The TypeToken keeps the element type that erasure drops; empty input makes Gson return null
     * and malformed JSON throws, both giving an empty list.
     */
    fun toFeedList(json: String): List<FeedItem> = try {
        Gson().fromJson<List<FeedItem>>(json, object : TypeToken<List<FeedItem>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * The page's cust params (a JSON object with placeholders) as key-values, plus the request's own.
     */
    private fun customTargeting(makoCatDFP: MakoCatDFP, params: Map<String, String>): Map<String, String> {
        // Text that does not parse leaves the page contributing nothing, so only the request's
        // params are used.
        val custParams = try {
            JSONObject(KsCoreManager.prepareCustParams(makoCatDFP.custParams))
        } catch (e: Exception) {
            JSONObject()
        }
        // Map plus lets the right side win: page {"a":"1"} with a→2 gives a=2; optString turns
        // other values into text, so 5 becomes "5".
        return custParams.keys().asSequence().associateWith { custParams.optString(it) } + params
    }

    /**
     * The "Ads" pair is added last, so it replaces any "Ads" key from the page or the params.
     */
    fun setCustomTargetingForNativeAdRequest(
        makoCatDFP: MakoCatDFP,
        adNameParam: String,
        params: Map<String, String>,
        builder: NativeAdRequest.Builder,
        context: Context
    ) {
        (customTargeting(makoCatDFP, params) + ("Ads" to adNameParam)).forEach { (k, v) -> builder.putCustomTargeting(k, v) }
    }

    fun setCustomTargetingForAdRequest(
        makoCatDFP: MakoCatDFP,
        adRequestParameters: Map<String, String>,
        adRequestBuilder: AdRequest.Builder,
        context: Context
    ) {
        customTargeting(makoCatDFP, adRequestParameters).forEach { (k, v) -> adRequestBuilder.putCustomTargeting(k, v) }
    }

    fun String.toAdTypeOrNull(): AdType? = AdType.entries.firstOrNull { it.value == this }

    fun Boolean.toBooleanState(): BooleanState = if (this) BooleanState.TRUE else BooleanState.FALSE

    /**
     * A color string ("#RRGGBB") or a color resource id; anything else gives [default].
     */
    fun getColorIntOrNull(color: Any, context: Context, default: Int?): Int? = try {
        // An Int is always looked up as a resource id, never used as a color value; an unparsable
        // string or unknown id throws and is caught below.
        when (color) {
            is String -> Color.parseColor(color)
            is Int -> context.getColor(color)
            else -> default
        }
    } catch (e: Exception) {
        default
    }

    /**
     * Minutes are not folded into hours: 125,000 ms gives "2:05", while 3,700,000 ms gives
     * "61:40".
     */
    fun msToTimeString(ms: Long): String {
        val totalSeconds = ms / 1000
        return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
    }

    // Strings and URLs
    fun encodeOnce(s: String): String = try {
        // Text that changes when decoded counts as already encoded and is kept: "a%20b" stays, "a
        // b" becomes "a+b", and "a+b" also stays since "+" decodes to a space.
        if (URLDecoder.decode(s, "UTF-8") != s) s else URLEncoder.encode(s, "UTF-8")
    } catch (e: Exception) {
        // Decoding throws on a stray percent sign, so "100%" is encoded to "100%25".
        URLEncoder.encode(s, "UTF-8")
    }

    fun convertToFullUrl(url: String): String =
        if (url.isBlank() || url.startsWith("http://") || url.startsWith("https://")) url else "https://${url.trimStart('/')}"

    /**
     * An app link carries the page in its "link" query parameter; any other URL is the page itself.
     */
    fun getLinkFromDeepLink(url: String): String = try {
        android.net.Uri.parse(url).getQueryParameter("link")?.takeIf { it.isNotBlank() } ?: url
    } catch (e: Exception) {
        url
    }

    fun isValidUrl(url: String): Boolean = android.util.Patterns.WEB_URL.matcher(url).matches()

    fun log(message: String) {
        if (KsCoreManager.isDebug) Log.d(TAG, message)
    }

    // Player
    /**
     * AES/CBC/PKCS5 of a Base64 text; a text that does not decrypt to a JSON object gives an empty one.
     */
    fun decrypt(key: String, iv: String, data: String): JSONObject = try {
        // The key's byte count selects the AES size (16, 24 or 32) and the IV must be 16 bytes;
        // another length throws in init, giving an empty object.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        // Surrounding whitespace is trimmed before Base64 decoding; text that decrypts but is not
        // a JSON object also gives the empty result.
        JSONObject(String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT))))
    } catch (e: Exception) {
        JSONObject()
    }

    fun validateToken(token: JSONObject): Map<String, Any?> = mapOf(
        "token" to getJsonStringValue(token, "token"),
        "caseId" to getJsonStringValue(token, "caseId")
    )

    fun isInvalidTimeValue(value: Double): Boolean = value.isNaN() || value.isInfinite() || value < 0

    /**
     * Only LIVE and EPG_LIVE use the live rules; every other item type uses the vod rules.
     */
    private fun adRuleFor(itemType: ItemType) =
        if (itemType == ItemType.LIVE || itemType == ItemType.EPG_LIVE) KsCoreConfig.adRules.live else KsCoreConfig.adRules.vod

    fun getPolicyByItemTypeForPrerolls(itemType: ItemType): VideoAdsPolicy =
        if (adRuleFor(itemType).preroll) VideoAdsPolicy.JUST_PREROLLS else VideoAdsPolicy.NO_ADS

    /**
     * Both flags must be tested first, or a rule with preroll and midroll would stop at
     * JUST_PREROLLS; midroll alone gives JUST_MIDROLLS.
     */
    fun getPolicyByItemTypeForAllAds(itemType: ItemType): VideoAdsPolicy = adRuleFor(itemType).let {
        when {
            it.preroll && it.midroll -> VideoAdsPolicy.ALL_ADS
            it.preroll -> VideoAdsPolicy.JUST_PREROLLS
            it.midroll -> VideoAdsPolicy.JUST_MIDROLLS
            else -> VideoAdsPolicy.NO_ADS
        }
    }

    fun shouldInitItgByAdRules(isLive: Boolean): Boolean =
        if (isLive) KsCoreConfig.adRules.live.itg else KsCoreConfig.adRules.vod.itg
}
