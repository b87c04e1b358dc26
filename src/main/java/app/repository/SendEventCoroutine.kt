/*
 * Sends one event: it stores the caller's category, fills defaults through applyDefaults, posts
 * the result via the API client, logs the outcome and returns the API result.
 */
package app.repository

import android.util.Log
import api.ApiError
import api.ApiSuccess
import com.telnotra.dmpclient.model.Event

internal suspend fun EventRepositoryImpl.sendEventCoroutine(event: Event): Any {
    // Only a category set on the incoming event is saved, before any config default is applied.
    event.category?.let { categoryStorage.saveUserData(it) }
    val eventToSend = applyDefaults(event)

    val result = dmpServerApi.sendEvent(eventToSend)

    if (result is ApiSuccess<Unit>) {
        Log.d("EventRepository", "Event ($eventToSend) sent successfully")
    }

    if (result is ApiError) {
        Log.e("EventRepository", "Fail sent event ($eventToSend) with error($result)")
    }

    return result
}
