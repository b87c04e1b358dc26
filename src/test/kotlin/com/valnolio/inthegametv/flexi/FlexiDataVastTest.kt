package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.ItgTestStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlexiDataVastTest {

    @Test
    fun requestFillsDataByJsonPathAndVastWrapperResolves() {
        val host = FlexiHost()
        host.display("data.json")
        host.await { host.showing.isNotEmpty() && host.visibleTexts().contains("Hi Ada") }

        val base = ItgTestStart.server.baseUrl
        val ad = host.controller.flexiPresentation!!.flexi.flexiModel.data!!.getAsJsonObject("ad")
        assertEquals("$base/flexi/sponsor.mp4", ad["mediaFile"].asString)
        assertEquals("https://example.org/sponsor", ad["clickThrough"].asString)
        assertEquals("00:00:10", ad["duration"].asString)
        val tracking = ad.getAsJsonObject("trackingEvents")
        assertEquals(
            listOf("$base/flexi/pixel/wrapper-impression", "$base/flexi/pixel/impression"),
            tracking.getAsJsonArray("impression").map { it.asString }
        )
        assertEquals(listOf("$base/flexi/pixel/start"), tracking.getAsJsonArray("start").map { it.asString })
        assertEquals(listOf("$base/flexi/pixel/complete"), tracking.getAsJsonArray("complete").map { it.asString })
    }
}
