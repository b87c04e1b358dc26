package com.galvavio.mobile.ui.recommended

import android.view.View
import android.widget.TextView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.programs.TabsTest.Companion.destination
import com.galvavio.mobile.ui.programs.TabsTest.Companion.shown
import com.galvavio.mobile.ui.programs.TabsTest.Companion.textView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The channel lobby: a channel link from the menu shows that channel's items
 * from channelDataApi under its name in the header, and back returns to the menu.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelLobbyTest {

    @Test
    fun channelLinkShowsChannelItemsWithHeaderAndBack() {
        val activity = AppTestStart.start()
        activity.bottomNavigationView.findViewById<View>(R.id.recommendedFragment).performClick()
        awaitTrue { shown(activity, "News") }
        (textView(activity, "News").parent as View).performClick()
        awaitTrue { destination(activity) == R.id.lobbyFragment && shown(activity, "Stand-in news story") }
        assertTrue(AppTestStart.server.requestsTo("/app/channel/news.json").isNotEmpty())
        val header = activity.findViewById<View>(R.id.recommended_details_header)
        assertEquals("News", header.findViewById<TextView>(R.id.channelTitle).text.toString())
        header.findViewById<View>(R.id.back).performClick()
        awaitTrue { destination(activity) == R.id.recommendedFragment }
    }
}
