package com.jalnovan.kscore

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import java.io.File
import java.util.EnumMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Starts kscore the way the app's KsCoreInitializer does, against the stand-in server.
 */
object KsTestStart {
    val server: StubServer by lazy { StubServer.start() }
    val errors: MutableList<Throwable> = java.util.concurrent.CopyOnWriteArrayList()
    private val handler = CoroutineExceptionHandler { _, e -> errors += e }

    val configUrl get() = "${server.baseUrl}/ks/config.json"

    /** Starts kscore; a start that does not finish throws with the errors its handler got. */
    fun start(context: Context = ApplicationProvider.getApplicationContext()) = runBlocking {
        try { init(context) } catch (e: CancellationException) { throw IllegalStateException("start failed: $errors", e) }
    }

    private suspend fun init(context: Context) {
        KsCoreManager.init(
            context = context,
            filePath = configUrl,
            platform = "mobile",
            isDebug = false,
            brand = "stub-app",
            sharedPrefsName = R.string.app_name,
            userId = "legacy-user-1",
            requestTimeout = 5000,
            requestCount = 1,
            playerConsumer = "stub-consumer",
            castConsumer = "stub-cast",
            playerLandscapeViews = EnumMap(ItemType::class.java),
            npawPlayerId = "",
            projectId = "",
            isClearCacheEnabled = false,
            coroutineExceptionHandler = handler
        )
    }

    /** The served config file with its URLs filled in, changed by [edit]. */
    fun config(edit: JSONObject.() -> Unit = {}): String =
        JSONObject(File("stubs/server/ks/config.json").readText().replace("{{BASE}}", server.baseUrl)).apply(edit).toString()

    /** Waits (up to 10 s) for [done], letting the main looper run meanwhile. */
    fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The body of the next POST to [path] after [before] of them. */
    fun awaitPost(path: String, before: Int): JSONObject {
        awaitTrue { server.requestsTo(path).size > before }
        return JSONObject(server.requestsTo(path)[before].body)
    }
}
