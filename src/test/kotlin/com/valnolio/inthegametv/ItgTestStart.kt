package com.valnolio.inthegametv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.network.ITGEnvironment
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The SDK's singletons live for the process: one stand-in server and one environment pointing at
 * it serve every test, as a host's ITGEnvironment would.
 */
object ItgTestStart {
    val server: StubServer by lazy { StubServer.start() }

    val environment: ITGEnvironment by lazy { environment(server.baseUrl) }

    /** An environment with every host at the stand-in server [base]. */
    fun environment(base: String) =
        ITGEnvironment(
            apiBaseURL = "$base/itg/api/v2",
            resourceBaseURL = "$base/itg/assets",
            envName = "test",
            storketURL = "$base/itg/storket/init",
            storketPingURL = "$base/itg/storket/ping",
            mcURL = "$base/itg/mc/",
        ).apply {
            userInitURL = "$base/itg/api/v2/user/init"
            settingsURL = "$base/itg/settings/"
            logURL = "$base/itg/log"
            mediaURL = "$base/itg/api/v2/media"
        }

    fun ensure(): Context {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // What the overlay's init and load set up before the lower layers run.
        LibraryModule.initializeDI(context, environment)
        LibraryModule.accountId = "account-1"
        LibraryModule.channelSlug = "channel-1"
        FlexiStorage.init(context)
        return context
    }

    /** Waits (up to 10 s) for [done], letting the main looper and its clock run meanwhile. */
    fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}
