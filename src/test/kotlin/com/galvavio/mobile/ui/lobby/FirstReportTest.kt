/*
 * Serves a stubbed first-report answer whose creation time is set relative to now, then starts the
 * home page and checks for the report strip. serveReportCreated has to run before
 * HomePageDriver.start so the answer is ready when the home page loads. clearAnswers runs after
 * each test, so the next test gets the server's usual answers.
 */
package com.galvavio.mobile.ui.lobby

import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.models.ui.FirstReportUi
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The first-report strip: at the top of the home page while its time window
 * (firstReportDurationInMin from its creation time) is open, folded away by its close button, and
 * absent once the window has passed.
 */
@RunWith(RobolectricTestRunner::class)
class FirstReportTest {

    private fun serveReportCreated(minutesAgo: Long) {
        // The creation time is in epoch milliseconds. For example, minutesAgo = 5 gives now minus
        // 300,000.
        val created = System.currentTimeMillis() - minutesAgo * 60_000
        AppTestStart.server.answers["/app/first-report.json"] = StubServer.Answer(200,
            """{"PrimaryReport": {"creation_time": $created, "title": "First report", "text": "A fresh report", "more_details_text": "More details"}}""")
    }

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    @Test
    fun stripShownAtTopWhileOpenAndClosedByItsButton() {
        serveReportCreated(minutesAgo = 5)
        val home = HomePageDriver.start()
        val strip = home.awaitItem { it is FirstReportUi }
        // Index 0 of the adapter's own list is the top home-page item; the header row is not in
        // currentList.
        assertEquals(0, home.fragment.hpAdapter.currentList.indexOf(strip))

        val holder = home.holderOf { it is FirstReportUi }
        assertTrue(HomePageDriver.viewWithText(holder.itemView, "First report")!!.isShown)
        tap(holder.itemView.findViewById<android.view.View>(R.id.close)!!)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // Idling the main looper for a second lets delayed work scheduled by the close tap finish.
        // A layout height of 0 is the folded state.
        assertEquals(0, holder.itemView.layoutParams.height)
    }

    @Test
    fun stripAbsentOnceItsWindowHasPassed() {
        serveReportCreated(minutesAgo = 61)
        val home = HomePageDriver.start()
        // The first news item shows the page has loaded, so a missing strip is not just a list
        // that is still filling. The request check shows the report was fetched, so the strip is
        // missing because of its age.
        home.awaitItem { it is MainItemNewsUi }
        assertTrue(AppTestStart.server.requestsTo("/app/first-report.json").isNotEmpty())
        assertTrue(home.fragment.hpAdapter.currentList.none { it is FirstReportUi })
    }
}
