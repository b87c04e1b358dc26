/*
 * Runs the client after the one-time start in DmpTestStart and checks what that start set up: the
 * Koin config and WorkManager's worker factory. It then checks what the client does: the getUser
 * sync and its fallback to WorkManager, the worker's results, the tracking pixel's query,
 * ad-targeted VAST URLs, the WebView bridge and the stored category. The client's objects live for
 * the process, so all tests share the synced user u-123 and the category storage. The @Before
 * waits for that user, so no test reads before the first sync has stored it.
 */
package com.telnotra.dmpclient

import android.location.Location
import android.net.Uri
import android.webkit.WebView
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import app.config.DMPClientConfig
import app.koin.KoinSetup
import app.koin2.KoinWorkerFactory
import app.sync.UserDataSyncScheduler
import com.telnotra.dmpclient.DmpTestStart.awaitTrue
import com.telnotra.dmpclient.DmpTestStart.server
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.sync.workers.UserDataSyncWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class DMPClientTest {

    /**
     * ensure starts the client only when Koin is not yet set up, so every test class can call it.
     */
    private val context = DmpTestStart.ensure()

    @Before
    fun userSynced() {
        server.answers.clear()
        // Polls until the shared user data holds u-123, which the first getUser sync stores.
        awaitTrue { DMPClient.userData?.userId == "u-123" }
    }

    @Test
    fun startBuildsKoinAndWorkManagerAndRegistersConfig() {
        val koin = KoinSetup.koinApp.koin
        assertEquals("ext-1", koin.get<DMPClientConfig>().externalUserId)
        assertEquals(context.packageName, koin.get<DMPClientConfig>().app)
        assertTrue(WorkManager.getInstance(context).configuration.workerFactory is KoinWorkerFactory)
        // The first getUser request is the one made at start; the !! fails the test if it had no
        // query.
        val getUser = server.requestsTo("/data/getUser").first().query!!
        // The query is passed as the assertion message, so a failure shows it.
        assertTrue(getUser, getUser.contains("extid=ext-1") && getUser.contains("umk=umk-1") &&
            getUser.contains("app=${context.packageName}"))
    }

    @Test
    fun userDataSyncStoresUserWithAdIdForEmptyDeviceIdAndFallsBackToWorkManager() {
        // The server sends deviceId "": the advertising id (none under test) takes its place.
        assertNull(DMPClient.userData!!.deviceId)
        assertEquals(setOf("sports", "news"), DMPClient.userData!!.audiences!!.keys)

        // A 500 answer makes the direct sync fail, and the scheduler then queues unique work under
        // the name checked below.
        server.answers["/data/getUser"] = StubServer.Answer(500, "oops")
        UserDataSyncScheduler.startSync(context)
        awaitTrue { WorkManager.getInstance(context).getWorkInfosForUniqueWork("UserDataSyncWorker").get().isNotEmpty() }
    }

    @Test
    fun workerSucceedsThroughKoinFactoryAndRetriesWhenServerFails() = runBlocking {
        val factory = KoinWorkerFactory(KoinSetup.koinApp.koin)
        // Building through KoinWorkerFactory gives the worker its dependencies from the Koin
        // graph.
        val worker = TestListenableWorkerBuilder<UserDataSyncWorker>(context).setWorkerFactory(factory).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        server.answers["/data/getUser"] = StubServer.Answer(500, "oops")
        // On the same worker's second run, the 500 answer makes doWork ask for a retry rather than
        // fail.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork())
    }

    @Test
    fun trackEventFillsDefaultsAndSendsPixel() {
        val before = server.requestsTo("/pixel/data/pixel.png").size
        // Only the name, category and location are given; device, userId, app, envType and
        // userAgent must come from the client's defaults.
        DMPClient.trackEvent(Event("click", category = "sport", location = Location("gps").apply { latitude = 1.5; longitude = 2.5 }))
        awaitTrue { server.requestsTo("/pixel/data/pixel.png").size > before }
        // The recorded query has no scheme or host, so a placeholder base is added for Uri to
        // parse it.
        val query = Uri.parse("http://x/?" + server.requestsTo("/pixel/data/pixel.png").last().query)
        assertEquals("click", query.getQueryParameter("event"))
        // data is a JSON object carried in a single query parameter.
        val data = Json.parseToJsonElement(query.getQueryParameter("data")!!).jsonObject
        // Returns a field's primitive content as a string, or null when the field is absent.
        fun f(key: String) = data[key]?.jsonPrimitive?.content
        assertEquals("MOBILE", f("device"))
        assertEquals("sport", f("category"))
        assertEquals("u-123", f("userId"))
        assertEquals(context.packageName, f("app"))
        assertEquals("mobile_app_android", f("envType"))
        // Latitude and longitude arrive as their string forms.
        assertEquals("1.5", f("lat"))
        assertEquals("2.5", f("long"))
        assertTrue(f("userAgent")!!.startsWith("Galvavio-"))
    }

    @Test
    fun adTargetingFromStoredUserDataAndCategory() {
        // The saved category becomes the category key inside cust_params.
        runBlocking { DMPClient.categoryStorage.saveUserData("cars") }
        assertEquals(setOf("sports", "news"), DMPClient.gam.audiences())
        val url = DMPClient.gam.buildTargetedVastUrl("https://ads.example/vast?iu=%2F1%2Fx&cust_params=a%3D1")
        // Targeting is appended inside the existing cust_params in encoded form: '&' becomes %26
        // and '=' becomes %3D, and audiences are joined by a plain comma. ppid goes last, and the
        // other parameters are left as they were.
        assertTrue(url, url.contains("cust_params=a%3D1%26interests%3Dsports,news%26smu%3Du-123%26category%3Dcars"))
        assertTrue(url, url.endsWith("&ppid=u-123"))
        assertTrue(url, url.contains("iu=%2F1%2Fx"))
    }

    @Test
    fun custParamsAddedWhenAbsentAndEmptyBaseGivesEmpty() {
        runBlocking { DMPClient.categoryStorage.saveUserData(null) }
        val url = DMPClient.gam.buildTargetedVastUrl("https://ads.example/vast?sz=640x480")
        // Without cust_params in the base, one is added; with no category saved, the category key
        // is left out.
        assertEquals("https://ads.example/vast?sz=640x480&cust_params=interests%3Dsports,news%26smu%3Du-123&ppid=u-123", url)
        // An empty base URL gives an empty string back.
        assertEquals("", DMPClient.gam.buildTargetedVastUrl(""))
    }

    @Test
    fun webViewBridgeAddsAndRemovesSfpdmp() {
        val view = WebView(context)
        DMPClient.jsBridge.registerWebView(view)
        assertTrue(view.settings.javaScriptEnabled)
        // Robolectric's shadow returns the object added under the name SFPDMP, cast to the
        // bridge's interface type.
        val bridge = shadowOf(view).getJavascriptInterface("SFPDMP") as com.telnotra.dmpclient.api.jsbridge.JSInterface
        val json = Json.parseToJsonElement(bridge.getUserData()) as JsonObject
        assertEquals("u-123", json["userId"]!!.jsonPrimitive.content)
        bridge.setCategory("news")
        assertEquals("news", runBlocking { DMPClient.categoryStorage.loadUserData() })
        val before = server.requestsTo("/data/getUser").size
        // refreshUserData starts a new getUser request, which the count below detects.
        bridge.refreshUserData()
        awaitTrue { server.requestsTo("/data/getUser").size > before }

        DMPClient.jsBridge.unregisterWebView(view)
        // Unregistering removes the interface, and the check below shows it also clears the stored
        // category.
        assertNull(shadowOf(view).getJavascriptInterface("SFPDMP"))
        assertNull(runBlocking { DMPClient.categoryStorage.loadUserData() })
    }

    @Test
    fun categoryAndUserData() {
        DMPClient.setCategory("movies")
        // setCategory does not save at once, so the stored value is polled.
        awaitTrue { runBlocking { DMPClient.categoryStorage.loadUserData() } == "movies" }
        assertEquals("u-123", runBlocking { DMPClient.trackUserData().first() }.userId)
        assertNotNull(DMPClient.userData)
        assertFalse(DMPClient.userData!!.audiences.isNullOrEmpty())
    }
}
