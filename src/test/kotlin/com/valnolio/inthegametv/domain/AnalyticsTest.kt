package com.valnolio.inthegametv.domain

import com.google.gson.JsonParser
import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.utils.AnalyticsUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val context = ItgTestStart.ensure()
    private val server = ItgTestStart.server

    /**
     * Each analytics request body is a JSON array, so flattening gives every event sent so far as
     * a single list.
     */
    private fun sentEvents() = server.requestsTo("/itg/api/v2/analytics")
        .flatMap { JsonParser.parseString(it.body).asJsonArray }.map { it.asJsonObject }

    @Test
    fun impressionIsSentAndNoShowCarriesItsCode() = runBlocking {
        UseCaseModule.sendAnalyticsEvent(
            SendAnalyticsEvent.Param(
                AnalyticsInfo(
                    AnalyticsModule.FLEXI, "flexi-promo-1", "Halftime promo",
                    InteractionMetadata("campaign-1", "player", "clock-1"),
                    flexiSubType = "promo", relativeTime = 1500, playerTime = 2000
                ),
                "impression", AnalyticsUtils.metadata(context), "channel-1"
            )
        )
        val impression = sentEvents().last { it["event"].asString == "impression" }
        assertEquals("flexi-promo-1", impression["moduleId"].asString)
        assertEquals("clock-1", impression["parentId"].asString)
        assertEquals("campaign-1", impression["campaignId"].asString)
        // Times given in milliseconds go out as seconds: 1500 becomes "1.5" and 2000 becomes
        // "2.0".
        assertEquals("1.5", impression["relativeTime"].asString)
        assertEquals("2.0", impression["playerTime"].asString)
        assertEquals("Android Mobile", impression["client"].asJsonObject["os"].asString)

        // Counting first means only no-show events sent after this point are inspected.
        val before = sentEvents().size
        ITGLogger.sendNoShowEvent(AnalyticsContext(33, null, "ITG muted", null), {
            ITGLogger.ITGContextInternal("flexi-promo-1", "Halftime promo", null, "promo", { 0 }, { 0 })
        })
        // The no-show event is sent off the calling path, so the test waits for it instead of
        // checking at once.
        ItgTestStart.awaitTrue { sentEvents().drop(before).any { it["event"].asString == "noshow" } }
        val noShow = sentEvents().drop(before).last { it["event"].asString == "noshow" }
        // The code and message come from the first and third arguments of the AnalyticsContext
        // built above.
        assertEquals(33, noShow["context"].asJsonObject["code"].asInt)
        assertEquals("ITG muted", noShow["context"].asJsonObject["message"].asString)
    }

    @Test
    fun closeAndLogEventsStayOffTheAnalyticsEndpointAndGoToTheLogMirrorWhileLogsAreOn() = runBlocking {
        val sent = server.requestsTo("/itg/api/v2/analytics").size
        val mirrored = server.requestsTo("/itg/log").size
        // The logger mode is enabled only around the sends and disabled right after, so later
        // tests run with logging off.
        RepositoryModule.debugRepository.setLoggerMode(DebugRepository.LoggerMode.ENABLED)
        for (type in listOf("close", "log")) {
            RepositoryModule.analyticsRepository.sendAnalytics(
                type, "flexi-promo-1", null, null, null, null, "channel-1", 0, 0, null, null,
                null, null, null, null, null, null, null, null
            )
        }
        RepositoryModule.debugRepository.setLoggerMode(DebugRepository.LoggerMode.DISABLED)
        // An unchanged count shows that neither "close" nor "log" was posted to the analytics
        // endpoint.
        assertEquals(sent, server.requestsTo("/itg/api/v2/analytics").size)
        val events = server.requestsTo("/itg/log").drop(mirrored).map { JsonParser.parseString(it.body).asJsonObject["event"].asString }
        assertTrue(events.toString(), events.containsAll(listOf("close", "log")))
    }
}
