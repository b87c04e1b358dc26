package com.valnolio.inthegametv.domain

import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.ITGViewPortSpecs
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.domain.useCase.clock.ResolveCreatives
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.error.ITGLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelDataTest {

    private val server get() = ItgTestStart.server
    /**
     * A lambda, because the use cases take a supplier of the logging context rather than a value.
     */
    private val context = { ITGLogger.ITGContextInternal.DEFAULT }

    @Before
    fun start() {
        ItgTestStart.ensure()
    }

    /**
     * The extra slugs include one the account owns and one it does not, so the request can show
     * filtering; model lets a test pick a device the account mutes.
     */
    private fun params(channelSlug: String, model: String = "Pixel") = LoadChannel.LoadChannelParams(
        "account-1", channelSlug, false, listOf("channel-extra", "not-on-account"), 1920, 1080, null,
        mapOf("team" to "home"), context, "Android Mobile", model
    )

    @Test
    fun authenticatesLoadsTheChannelAndResolvesItsCreatives() = runBlocking {
        val auth = UseCaseModule.authenticateUseCase(
            AuthenticateUseCase.AuthenticateParam("account-1", "channel-1", null, context)
        )
        assertEquals(AuthResult.Open("token-1"), (auth as Resource.Success).value)

        // first() takes the flow's first emission, which is expected to be the finished load.
        val loaded = UseCaseModule.loadChannel(params("channel-1")).first()
        val schedule = (loaded as Resource.Success).value!!.schedule
        assertEquals("Channel One", schedule.meta.name)
        assertEquals(listOf("clock-1", "clock-2", "pause-1"), schedule.schedule!!.map { it.id })
        assertEquals(12_500L, schedule.schedule!!.first().start)
        // A successful load also saves the schedule as the repository's current channel.
        assertEquals(schedule, RepositoryModule.channelRepository.currentChannel)
        // The init params show in the quick-log panel.
        ItgTestStart.awaitTrue { runBlocking { RepositoryModule.debugRepository.observeLogs().first() }.any { "\"primaryChannel\":\"channel-1\"" in it } }

        // The schedule request carries the slugs the account owns.
        val request = server.requestsTo("/itg/api/v2/schedule").last()
        // The primary slug comes first and the owned extra follows; the unowned slug is left out.
        assertTrue(request.query!!, request.query!!.contains("slugs=channel-1&slugs=channel-extra&"))
        assertTrue(request.query!!, !request.query!!.contains("not-on-account"))

        // A clock without creatives fetches them from its url, with the vars and the token.
        val clock = schedule.schedule!!.first().toPreparedClock(emptyList())
        // The viewport of 1280 × 720 passed here is what shows up as width and height in the
        // creatives query.
        val creatives = UseCaseModule.resolveCreatives(
            ResolveCreatives.Param(clock, { ITGViewPortSpecs(1280, 720) }, { "landscape" }, { 0L }, { 0L })
        )
        val flexi = (creatives as Resource.Success).value.creatives.single()
        assertEquals("flexi-promo-1", flexi.id)
        assertEquals("Halftime promo", flexi.flexiModel.name)
        val fetch = server.requestsTo("/itg/api/v2/creatives").last()
        assertEquals("Bearer token-1", fetch.headers["authorization"])
        assertTrue(fetch.query!!, fetch.query!!.contains("width=1280&height=720&device=mobile&cb="))
    }

    @Test
    fun accountSettingsGateTheLoad() = runBlocking {
        // The device model alone decides this failure; the slug is one that loads in the test
        // above.
        val muted = UseCaseModule.loadChannel(params("channel-1", model = "Muted Phone")).first()
        assertEquals("Device model is muted on the account", (muted as Resource.Failure).throwable.message)

        // A primary slug the account does not own gives way to its first owned extra slug.
        val request = server.requestsTo("/itg/api/v2/schedule").size
        // Only the query of the request is checked, so the result of this load is ignored.
        UseCaseModule.loadChannel(params("not-on-account")).first()
        val query = server.requestsTo("/itg/api/v2/schedule").drop(request).single().query!!
        assertTrue(query, query.startsWith("slugs=channel-extra&accountId"))
    }
}
