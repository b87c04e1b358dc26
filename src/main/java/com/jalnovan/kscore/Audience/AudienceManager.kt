/*
 * Keeps one Audience in memory and persists it in the app's shared preferences as Gson JSON, under
 * a key that defaults to a string resource. The cached value stays at the all-default Audience
 * until initAudience or saveToPreferences sets it. Reads fall back to an empty Audience on a blank
 * or unparsable entry. removeAudienceFromPreferences deletes only the stored entry and leaves the
 * cached audience unchanged.
 */
package com.jalnovan.kscore.Audience

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.helpers.Utils.getJsonBooleanValue
import com.jalnovan.kscore.helpers.Utils.getJsonLongValue
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import org.json.JSONObject

object AudienceManager {

    var audience: Audience = Audience()
        private set

    fun initAudience(context: Context, key: String = context.getString(R.string.feed_audience_key)) {
        audience = getAudienceFromPreferences(context, key)
    }

    /**
     * The JSON keys are mixed: "experiment_id" is snake case while the others are camel case.
     */
    fun createAudienceFromJson(jsonObject: JSONObject): Audience =
        Audience(
            timeStamp = jsonObject.getJsonLongValue("timestamp"),
            userGroup = jsonObject.getJsonStringValue("userGroup"),
            controlGroup = jsonObject.getJsonBooleanValue("controlGroup"),
            experimentType = jsonObject.getJsonStringValue("experimentType"),
            experimentId = jsonObject.getJsonStringValue("experiment_id")
        )

    /**
     * Equality is by data class value, so an audience whose fields all hold their defaults also
     * counts as empty.
     */
    fun Audience.isEmpty() = (this == Audience())

    fun Audience.isNotEmpty() = !isEmpty()

    fun Audience.isUserGroupValid(): Boolean = userGroup.isNotBlank()

    fun Audience.isTesting(): Boolean = experimentId.isNotBlank()

    /**
     * The cached audience is updated before the write, so it changes even when the preference
     * write does not persist.
     */
    fun Audience.saveToPreferences(context: Context, key: String = context.getString(R.string.feed_audience_key)) {
        audience = this
        Utils.saveStringToPreferences(context, KsCoreManager.appPrefsName, key, Gson().toJson(this))
    }

    fun getAudienceFromPreferences(context: Context, key: String = context.getString(R.string.feed_audience_key)): Audience {
        val audienceString = Utils.getStringFromPreferences(context, KsCoreManager.appPrefsName, key)

        return if (audienceString.isBlank())
            Audience()
        else
            try {
                val type = object : TypeToken<Audience>() {}.type
                // A parse failure or a null result from Gson throws here, and both cases fall
                // through to the empty Audience below.
                Gson().fromJson<Audience>(audienceString, type)!!
            } catch (e: Exception) {
                Audience()
            }
    }

    fun removeAudienceFromPreferences(context: Context, key: String = context.getString(R.string.feed_audience_key)) {
        context.getSharedPreferences(KsCoreManager.appPrefsName, Context.MODE_PRIVATE).edit {
            remove(key)
        }
    }
}
