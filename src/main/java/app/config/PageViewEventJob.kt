/*
 * Builds a page_view event and sends it, like PageViewEventAction, letting any failure propagate.
 */
package app.config

import com.telnotra.dmpclient.DMPClient
import com.telnotra.dmpclient.model.Event

suspend fun PageViewEventJob() {
    val eventRepostory = DMPClient.eventRepository
    val customEvent = Event("page_view")
    eventRepostory.sendEvent(customEvent)
}
