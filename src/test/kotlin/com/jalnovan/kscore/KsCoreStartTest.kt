/*
 * Runs the full kscore start against the stub server through KsTestStart and checks what it loads:
 * config, event schema, IP lookup, player keys, fabricated ad templates, audience and the DMP
 * client. It then serves errors for the secondary files and shows a second start still succeeds
 * from its cache. It also shows a failed config fetch reaching the coroutine handler. The server
 * and the error list belong to the KsTestStart object, so they are reset before every test.
 */
package com.jalnovan.kscore

import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.KsTestStart.server
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.dmp.DMPManager
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.telnotra.dmpclient.DmpTestStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class KsCoreStartTest {
    @Before
    fun reset() {
        // The answers and errors would otherwise carry over from earlier tests.
        server.answers.clear()
        KsTestStart.errors.clear()
    }

    @Test
    fun startLoadsConfigSchemaIpFabricatedKeysAudienceAndDmp() {
        // The DMP client's own start (Koin, WorkManager, tracker at the stand-in), as its tests make it.
        DmpTestStart.ensure()
        // The served config file, with enableDMP switched on, so the start also creates the DMP
        // client.
        server.answers["/ks/config.json"] = StubServer.Answer(200, KsTestStart.config {
            getJSONObject("params").put("enableDMP", true)
        })
        KsTestStart.start()

        assertTrue(KsCoreManager.isReady)
        // The {{BASE}} placeholders in the served config were replaced with the stub server's
        // address.
        assertEquals("${server.baseUrl}/ks/schema.json", KsCoreConfig.sources.eventSchemas)
        assertEquals("stubTokenKey0003", KsCoreManager.playerKeys["note3"])
        assertEquals("B", AudienceManager.audience.userGroup)
        assertEquals("interstitial", KsCoreManager.getFabricatedAdType("MAAVARON").getString("type"))
        assertEquals(20, KsCoreManager.getPlayReportInterval(com.jalnovan.kscore.ksplayer.helpers.ItemType.SHORT))
        val pageView = KsCoreManager.prepareReport(EventType.page_view, 1L)
        // The city from the IP lookup is filled into each prepared report.
        assertEquals("Stub City", pageView[Name.ip_city]!!.reportValue)
        assertEquals("stub-exp-1", pageView[Name.experiment_id]!!.reportValue)
        assertNotNull(DMPManager.getClient())
        assertTrue(KsTestStart.errors.isEmpty())

        // The next start finds schema, ip lookup, templates and the encrypted keys in its cache.
        listOf("/ks/schema.json", "/ks/ip.json", "/ks/fabricated.json", "/ks/notes.json").forEach {
            server.answers[it] = StubServer.Answer(500, "")
        }
        KsTestStart.start()
        // This key was not checked after the first start; here it can only come from the cache.
        assertEquals("stubPlaylistKey1", KsCoreManager.playerKeys["note1_n"])
        assertEquals("Stub City", KsCoreManager.prepareReport(EventType.click, 2L)[Name.ip_city]!!.reportValue)
        // Falling back to the cache sends nothing to the error handler.
        assertTrue(KsTestStart.errors.isEmpty())
    }

    @Test
    fun configFailureReachesHandlerAsConfigException() {
        server.answers["/ks/config.json"] = StubServer.Answer(503, "down")
        // A start that does not finish is cancelled, and KsTestStart rethrows that as an
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { KsTestStart.start() }
        // Exactly one error reaches the handler: the config failure, with the 503 it received.
        val error = KsTestStart.errors.single() as KsNetworkException
        assertEquals(KsNetworkExceptionType.config, error.type)
        assertEquals(503, error.errorItem!!.responseCode)
    }
}
