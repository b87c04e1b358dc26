/*
 * Sends one event through the client's event repository; any exception thrown while sending is
 * swallowed here.
 */
package app.config

import com.telnotra.dmpclient.DMPClient
import com.telnotra.dmpclient.model.Event

suspend fun EventSender(
    data: Event
){
    try {
        DMPClient.eventRepository.sendEvent(data)
    }catch (e : Exception){
        // failures while sending are ignored
    }
}
