/*
 * Sends a single event named page_view; unlike EventSender, any exception from sending reaches the
 * caller.
 */
package app.config

import com.telnotra.dmpclient.DMPClient
import com.telnotra.dmpclient.model.Event

suspend fun PageViewEventAction() {
    val eventRepository = DMPClient.eventRepository
    val customEvent = Event("page_view")
    eventRepository.sendEvent(customEvent)
}
