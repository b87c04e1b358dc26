/*
 * Exercises KsApplication in two areas. The first is the logs repository: network calls are
 * stored, then uploaded to the stub server's /ks/log with the device and visit details in the
 * query. The second is counting started activities, which drives the foreground and background
 * callbacks, including the picture-in-picture case. The listener list is static, so each test
 * registers its own listener and removes it in finally.
 */
package com.jalnovan.kscore

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.KsTestStart.awaitTrue
import com.jalnovan.kscore.KsTestStart.server
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KsApplication::class)
class KsApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<KsApplication>()

    @Test
    fun networkCallsAreStoredInLogDatabaseAndSentAsLogFile() = runBlocking {
        // Clears any answers left by other tests, so the stub server serves its default files.
        server.answers.clear()
        KsTestStart.start(app)
        // log is a flow of stored entries; the inner runBlocking is needed because awaitTrue takes
        // a plain lambda. The wait ends once the config fetch has been stored as a "get" entry.
        awaitTrue { runBlocking { app.logsRepo.log.first().any { it.key == "get" && it.value == KsTestStart.configUrl } } }

        app.logsRepo.sendLogFile(app)
        val upload = server.requestsTo("/ks/log").last()
        // The query is passed as the message, so a failure shows what was actually sent.
        assertTrue(upload.query!!, upload.query!!.contains("platform=Android") && upload.query!!.contains("deviceId=legacy-user-1"))
        // The upload carries each stored entry as key, tab, value.
        assertTrue(upload.body.contains("get\t${KsTestStart.configUrl}"))
        // Each upload's app info ends with the stored visit id.
        val visitId = Utils.getStringFromPreferences(app, app.getString(R.string.measurements_shared_preferences_file_key), "visit_id")
        // All three senders must end the query with a newline, encoded as %0A, followed by the
        // same stored visit_id.
        for (send in listOf(app.logsRepo::sendLogFile, app.logsRepo::sendPlayerLog, app.logsRepo::sendHistoryLog)) {
            send(app)
            assertTrue(server.requestsTo("/ks/log").last().query!!.endsWith("%0Avisit_id=$visitId"))
        }
    }

    @Test
    fun startedActivitiesDecideBackgroundAndForegroundWithPip() {
        val calls = mutableListOf<String>()
        val listener = object : OnAppBackgroundListener {
            override fun onAppBackground() { calls += "background" }
            override fun onAppForeground() { calls += "foreground" }
        }
        KsApplication.addOnAppBackgroundListener(listener)
        try {
            val first = Robolectric.buildActivity(Activity::class.java).setup()
            // Stopping the only started activity takes the count to zero, which gives the single
            // background call.
            first.pause().stop()
            assertEquals(listOf("foreground", "background"), calls)
            assertTrue(app.isBackground)

            // In picture-in-picture one started activity still counts as background.
            app.isPiP = true
            // Restarting the first activity brings the foreground call; starting the second adds
            // none, since the app is already in the foreground.
            first.restart()
            val second = Robolectric.buildActivity(Activity::class.java).setup()
            assertEquals(listOf("foreground", "background", "foreground"), calls)
            second.pause().stop()
            // In PiP, with the second activity stopped, one activity is still started, yet it
            // counts as background, as numberOfActivities = 1 shows.
            assertEquals(listOf("foreground", "background", "foreground", "background"), calls)
            assertEquals(1, app.numberOfActivities)
        } finally {
            // The listener is registered on the class rather than the instance, so removing it
            // here keeps it from hearing later tests.
            KsApplication.removeOnAppBackgroundListener(listener)
        }
    }

    @Test
    fun stopOfTheOnlyStartedActivityInPipGoesToBackground() {
        val calls = mutableListOf<String>()
        val listener = object : OnAppBackgroundListener {
            override fun onAppBackground() { calls += "background" }
            override fun onAppForeground() { calls += "foreground" }
        }
        KsApplication.addOnAppBackgroundListener(listener)
        try {
            // Closing the PiP window stops the one activity left.
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            app.isPiP = true
            activity.pause().stop()
            assertEquals(listOf("foreground", "background"), calls)
            // Even in PiP, stopping the last activity drops the count to 0 and reports background,
            // and the isPiP flag stays set.
            assertEquals(0, app.numberOfActivities)
            assertTrue(app.isPiP)
        } finally {
            KsApplication.removeOnAppBackgroundListener(listener)
        }
    }
}
