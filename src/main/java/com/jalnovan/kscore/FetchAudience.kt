/*
 * Fetches the user's audience data and saves it to preferences only when its user group is valid;
 * the URL comes from KsCoreConfig.sources.audienceApi with %USERID% replaced by Utils.getUserId.
 */
package com.jalnovan.kscore

import android.content.Context
import android.util.Log
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun fetchAudience(context: Context): Unit = coroutineScope {

    // A blank endpoint skips the request, so nothing is saved.
    if (KsCoreConfig.sources.audienceApi.isBlank())
        return@coroutineScope

    val url = KsCoreConfig.sources.audienceApi.replace(
        oldValue = "%USERID%",
        newValue = Utils.getUserId(context),
    )

    // The async result is awaited at once, so the request runs as a plain sequential call.
    val pagePromise = async { getAudiencePage(url) }
    val response = pagePromise.await()

    Log.d("checkAbTesting", "getAbTesting: ${response::class.java.simpleName}")

    // Other response types are only logged above, and nothing is saved for them.
    if (response is NetworkResponse.ResponseJSONObject) {

        Log.d("checkAbTesting", "getAbTesting: ${response.response}")

        val audience = AudienceManager.createAudienceFromJson(response.response)
        with(AudienceManager) {
            if (audience.isUserGroupValid()) {
                audience.saveToPreferences(context)
            }
        }
    }
}
