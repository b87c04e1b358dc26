package com.valnolio.inthegametv.flexi

import com.google.gson.JsonParser
import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class FlexiDataVastTest {

    @Test
    fun requestFillsDataByJsonPathAndVastWrapperResolves() {
        val host = FlexiHost()
        host.display("data.json")
        // The wait needs both a showing unit and the filled text, since text that has not been
        // filled yet would not match.
        host.await { host.showing.isNotEmpty() && host.visibleTexts().contains("Hi Ada") }
        // The filled data keeps its integers.
        assertEquals(listOf("Hi Ada", "Score 5"), host.visibleTexts())

        val base = ItgTestStart.server.baseUrl
        val ad = host.controller.flexiPresentation!!.flexi.flexiModel.data!!.getAsJsonObject("ad")
        assertEquals("$base/flexi/sponsor.mp4", ad["mediaFile"].asString)
        assertEquals("https://example.org/sponsor", ad["clickThrough"].asString)
        assertEquals("00:00:10", ad["duration"].asString)
        val tracking = ad.getAsJsonObject("trackingEvents")
        // Impressions from the wrapper come first, followed by those of the ad it wraps; start and
        // complete each have one entry.
        assertEquals(
            listOf("$base/flexi/pixel/wrapper-impression", "$base/flexi/pixel/impression"),
            tracking.getAsJsonArray("impression").map { it.asString }
        )
        assertEquals(listOf("$base/flexi/pixel/start"), tracking.getAsJsonArray("start").map { it.asString })
        assertEquals(listOf("$base/flexi/pixel/complete"), tracking.getAsJsonArray("complete").map { it.asString })
    }

    @Test
    fun aMissingManifestIsConvertedAndItsFramesResolve() {
        val context = ItgTestStart.ensure()
        val server = ItgTestStart.server
        // No sheet size is given, so frames are converted one by one.
        val metadata = FlexiVideoMetadata(null, true, null, 10, 4, 4, "${server.baseUrl}/itg/mc/")
        // The resolver runs off the test thread, so the test can keep adding server answers while
        // it waits.
        val frames = CoroutineScope(Dispatchers.IO).async {
            FlexiFrameResolver(context)
                .resolve("${server.baseUrl}/flexi/clip.mp4", metadata, null, 2, { ITGLogger.ITGContextInternal.DEFAULT }).first()
        }
        // The stand-in converts: the frames and then the manifest appear under the posted hash.
        ItgTestStart.awaitTrue { server.requestsTo("/itg/api/v2/media").isNotEmpty() }
        // The frame and manifest paths depend on the hash in the conversion request, so they can
        // only be set once that request has arrived.
        val hash = JsonParser.parseString(server.requestsTo("/itg/api/v2/media").last().body).asJsonObject["hash"].asString
        server.answers["/itg/mc/$hash/0.webp"] = StubServer.Answer(200, "frame-0")
        server.answers["/itg/mc/$hash/manifest.json"] = StubServer.Answer(200, """{"count": 1}""")
        ItgTestStart.awaitTrue { frames.isCompleted }
        // The frame's bytes are the answer body, so the text can be compared directly.
        assertEquals("frame-0", String(runBlocking { frames.await() }.single().bitmapData!!))
    }

    @Test
    fun aSheetVideoIsConvertedToItsSheetsAndACutSheetIsFetchedAgain() {
        val context = ItgTestStart.ensure()
        val server = ItgTestStart.server
        // The "2:2" here is expected to come back as the sheetSize of the conversion request.
        val metadata = FlexiVideoMetadata(null, true, "2:2", 10, 4, 4, "${server.baseUrl}/itg/mc/")
        fun preCache() = CoroutineScope(Dispatchers.IO).async {
            FlexiFrameResolver(context).preCache("${server.baseUrl}/flexi/sheets.mp4", metadata, null, { ITGLogger.ITGContextInternal.DEFAULT })
        }
        val before = server.requestsTo("/itg/api/v2/media").size
        val first = preCache()
        ItgTestStart.awaitTrue { server.requestsTo("/itg/api/v2/media").size > before }
        // The converter is asked for sheets of the video's size.
        val request = JsonParser.parseString(server.requestsTo("/itg/api/v2/media").last().body).asJsonObject
        assertEquals("2:2", request["sheetSize"]?.asString)
        val hash = request["hash"].asString
        // cut = true serves the sheet cut short, which the resolver must not keep.
        server.answers["/itg/mc/$hash/0.webp"] = StubServer.Answer(200, "sheet-0", cut = true)
        server.answers["/itg/mc/$hash/manifest.json"] = StubServer.Answer(200, """{"count": 1}""")
        ItgTestStart.awaitTrue { first.isCompleted }

        // The sheet cut short was not kept: the next pre-cache fetches it again.
        server.answers["/itg/mc/$hash/0.webp"] = StubServer.Answer(200, "sheet-0")
        val second = preCache()
        ItgTestStart.awaitTrue { second.isCompleted }
        // Two fetches show the cut sheet was not kept: the second pre-cache fetched it again
        // instead of reading a saved copy.
        assertEquals(2, server.requestsTo("/itg/mc/$hash/0.webp").size)
        // Clearing the answers keeps these hash paths away from later tests on the shared server.
        server.answers.clear()
    }
}
