/*
 * Sends one tracker Event; callable only from a coroutine.
 */
package app.repository

import com.telnotra.dmpclient.model.Event

interface EventRepository {
    suspend fun sendEvent(event: Event)
}
