package com.galvavio.mobile.ui.programs

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.findView
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The programs, chat and menu tabs: each, tapped in the bottom bar, shows
 * its content from the stand-in server and opens an item.
 */
@RunWith(RobolectricTestRunner::class)
class TabsTest {

    @Test
    fun programsTabShowsSelectedComponentAndOpensAProgram() {
        val activity = openTab(R.id.programsFragment)
        awaitTrue { shown(activity, "Evening shows") && shown(activity, "Stand-in evening show") }
        // The program's teaser image opens its channel link: the channel lobby.
        (textView(activity, "Stand-in evening show").parent as View).findViewById<View>(R.id.image).performClick()
        awaitTrue { destination(activity) == R.id.lobbyFragment && shown(activity, "Stand-in news story") }
    }

    @Test
    fun chatTabShowsTopicMessagesAndOpensMedia() {
        val activity = openTab(R.id.chatsFragment)
        // Newest first: the reply, then the message with a picture.
        awaitTrue { shown(activity, "Stand-in reply") }
        val list = activity.findViewById<RecyclerView>(R.id.chats_list)
        list.scrollToPosition(1)
        awaitTrue { list.findViewHolderForAdapterPosition(1) != null }
        val pictureRow = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Stand-in message with a picture", pictureRow.findViewById<TextView>(R.id.content).text.toString())
        pictureRow.findViewById<View>(R.id.media).performClick()
        awaitTrue { destination(activity) == R.id.webViewFragment }
    }

    @Test
    fun menuTabShowsChannelsAndOpensSettings() {
        val activity = openTab(R.id.recommendedFragment)
        awaitTrue { shown(activity, "Channels") && shown(activity, "News") && shown(activity, "Sport") }
        activity.findViewById<View>(R.id.settings).performClick()
        awaitTrue { destination(activity) == R.id.settingsFragment }
    }

    @After
    fun settleFrames() = drainFrames()

    private fun openTab(id: Int): MainActivity {
        val activity = AppTestStart.start()
        activity.bottomNavigationView.findViewById<View>(id).performClick()
        awaitTrue { destination(activity) == id }
        return activity
    }

    companion object {
        /**
         * Lets the clock run a second of frames after a test that may have shown a Compose screen,
         * so that no frame work of it is still pending when Robolectric clears the main looper.
         */
        fun drainFrames() = repeat(50) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

        fun destination(activity: MainActivity) = Navigation.findNavController(activity, R.id.nav_host).currentDestination?.id

        fun shown(activity: MainActivity, text: String) = text in AppTestStart.visibleTexts(activity)

        /** The shown TextView whose text is [text]. */
        fun textView(activity: MainActivity, text: String): TextView =
            findView(activity.window.decorView) { it.isShown && it is TextView && it.text.toString() == text } as TextView?
                ?: error("no \"$text\" on screen")
    }
}
