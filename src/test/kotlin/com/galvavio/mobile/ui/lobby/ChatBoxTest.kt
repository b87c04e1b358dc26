package com.galvavio.mobile.ui.lobby

import android.view.View
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.tap
import com.galvavio.mobile.ui.lobby.HomePageDriver.Companion.viewWithText
import com.galvavio.mobile.ui.lobby.models.ui.ChatComponentUi
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The reporters' chat box: the latest messages of its topic from ChatManager (fed from the
 * "chatApi" source), at most three and none of other topics; its button opens the chat tab at that
 * topic.
 */
@RunWith(RobolectricTestRunner::class)
class ChatBoxTest {

    @After
    fun clearAnswers() = AppTestStart.server.answers.clear()

    @Test
    fun chatBoxShowsItsTopicsLatestMessagesAndOpensTheChat() {
        // Four messages of the box's topic (oldest first) and one of another topic.
        AppTestStart.server.answers["/app/chat.json"] = StubServer.Answer(200, """{"topics": [{"topicId": 1, "color": "AE0000"}, {"topicId": 2, "color": "1565C0"}],
            "messages": [{"messageId": 9001, "topicId": 1, "name": "Reporter A", "time": "07:00", "content": "Oldest reporter message"},
                         {"messageId": 9002, "topicId": 2, "name": "Reporter B", "time": "07:05", "content": "A message of another topic"},
                         {"messageId": 9003, "topicId": 1, "name": "Reporter C", "time": "07:10", "content": "Second reporter message"},
                         {"messageId": 9004, "topicId": 1, "name": "Reporter D", "time": "07:15", "content": "Third reporter message"},
                         {"messageId": 9005, "topicId": 1, "name": "Reporter E", "time": "07:20", "content": "Latest reporter message"}]}""")
        val home = HomePageDriver.start()
        val box = home.holderOf { it is ChatComponentUi }.itemView
        awaitTrue { viewWithText(box, "Latest reporter message") != null }
        listOf("Third reporter message", "Second reporter message").forEach { assertNotNull(it, viewWithText(box, it)) }
        // The box holds the latest three only, and none of another topic.
        assertNull(viewWithText(box, "Oldest reporter message"))
        assertNull(viewWithText(box, "A message of another topic"))

        tap(box.findViewById<View>(R.id.chat_button)!!)
        awaitTrue { home.navController.currentDestination?.id == R.id.chatsFragment }
        val args = home.navController.currentBackStackEntry!!.arguments!!
        assertEquals(1, args.getInt("goToTopicId"))
        assertEquals("All_Messages", args.getString("partner"))
    }
}
