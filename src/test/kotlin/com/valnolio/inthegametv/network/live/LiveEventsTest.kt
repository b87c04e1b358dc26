/*
 * Connects a StorketManager to the stub server's live endpoints and waits until its listener
 * receives an injected flexi. It then checks the flexi's id, type, items and device spec, the
 * parent id in the interaction options, and that the init request named the account and channel.
 */
package com.valnolio.inthegametv.network.live

import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveEventsTest {

    @Test
    fun storketDeliversAnInjectedFlexi() {
        ItgTestStart.ensure()
        var injected: Pair<Flexi, InteractionOptions>? = null
        val manager = StorketManager(CoroutineScope(Dispatchers.IO)) { ITGLogger.ITGContextInternal.DEFAULT }
        manager.listener = object : LiveManager.LiveListener {
            override suspend fun injectFlexi(flexi: Flexi, options: InteractionOptions, timestamp: Long) {
                injected = flexi to options
            }

            override suspend fun refreshData() {}
        }
        manager.connect("account-1", "channel-1", LibraryModule.environment)
        // close runs only after the listener has received the flexi, so the connection is not cut
        // before delivery.
        ItgTestStart.awaitTrue { injected != null }
        manager.close()

        val (flexi, options) = injected!!
        assertEquals("flexi-live-1", flexi.id)
        assertEquals("poll", flexi.type)
        assertEquals(listOf("question", "answer-home"), flexi.flexiModel.items!!.map { it.id })
        assertEquals(setOf("mobile", "tv"), flexi.compatibilitySpec!!.devices)
        assertEquals("injection-1", options.interactionMetadata!!.parentId)
        // last() takes the most recent request to /itg/storket/init, and query!! fails the test if
        // that request had no query string.
        val init = ItgTestStart.server.requestsTo("/itg/storket/init").last().query!!
        assertTrue(init, init.contains("accountId=account-1&channelSlug=channel-1"))
    }
}
