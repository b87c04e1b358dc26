package com.galvavio.mobile.ui.recommended

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.awaitWithClock
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import com.galvavio.mobile.ui.lobby.models.sections.SectionSpecialProjectsLobby
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserVideoItem
import com.galvavio.mobile.ui.programs.TabsTest.Companion.destination
import com.galvavio.mobile.ui.programs.TabsTest.Companion.shown
import com.galvavio.mobile.ui.programs.TabsTest.Companion.textView
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The channel lobby: a channel link from the menu shows that channel's items
 * from channelDataApi under its name in the header, and back returns to the menu.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelLobbyTest {

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    private fun openNews(): MainActivity {
        val activity = AppTestStart.start()
        activity.bottomNavigationView.findViewById<View>(R.id.recommendedFragment).performClick()
        awaitTrue { shown(activity, "News") }
        (textView(activity, "News").parent as View).performClick()
        return activity
    }

    @Test
    fun channelLinkShowsChannelItemsWithHeaderAndBack() {
        val activity = openNews()
        awaitTrue { destination(activity) == R.id.lobbyFragment && shown(activity, "Stand-in news story") }
        assertTrue(AppTestStart.server.requestsTo("/app/channel/news.json").isNotEmpty())
        val header = activity.findViewById<View>(R.id.recommended_details_header)
        assertEquals("News", header.findViewById<TextView>(R.id.channelTitle).text.toString())
        header.findViewById<View>(R.id.back).performClick()
        awaitTrue { destination(activity) == R.id.recommendedFragment }
    }

    /**
     * Two special-projects rows far apart on a channel page: a row scrolled to show a divider first
     * snaps to an item, and the second row, bound in the first one's recycled holder, shows its own
     * items.
     */
    @Test
    fun specialProjectsRowsSnapToItemsAndShowTheirOwn() {
        val server = AppTestStart.server
        fun row(name: String) = JSONObject().put("componentType", "specialprojects").put("orderingVcmId", name)
            .put("name", name).put("items", JSONArray((1..3).map { JSONObject().put("itemType", "videoItem")
                .put("teaserVcmId", "$name-$it").put("title", "$name $it") }))
        val fillers = (1..25).map { JSONObject().put("itemType", "regularItemSmall").put("teaserVcmId", "filler-$it").put("title", "Filler $it") }
        val page = JSONObject(File("stubs/server/app/channel/news.json").readText().replace("{{BASE}}", server.baseUrl))
            .put("components", JSONArray(listOf(row("First")) + fillers + row("Second")))
        server.answers["/app/channel/news.json"] = StubServer.Answer(200, page.toString())
        val activity = openNews()
        awaitTrue { destination(activity) == R.id.lobbyFragment && shown(activity, "First 1") }
        val lobby = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!
        val list = lobby.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val first = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.single { it is SectionSpecialProjectsLobby }
        val row = first.itemView.findViewById<RecyclerView>(R.id.special_projects_recycler_view)

        // The divider after the first item leads, the second item follows it in part; the row
        // scrolls and snaps.
        (row.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, -row.width / 3)
        ShadowLooper.idleMainLooper()
        row.smoothScrollBy(-1, 0)
        awaitWithClock { row.scrollState == RecyclerView.SCROLL_STATE_IDLE && !row.hasPendingAdapterUpdates() }
        val centered = row.findChildViewUnder(row.width / 2f, 0f)!!
        assertTrue(row.getChildViewHolder(centered) is TeaserVideoItem)

        // Down the page a row at a time, so the first row's holder is recycled for the second.
        for (position in 0 until list.adapter!!.itemCount) {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            ShadowLooper.idleMainLooper()
        }
        val second = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!
        assertTrue(second === first)
        awaitTrue { findView(second.itemView) { it is TextView && it.text.toString() == "Second 1" } != null }
    }
}
