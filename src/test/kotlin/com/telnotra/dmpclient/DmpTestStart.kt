package com.telnotra.dmpclient

import android.content.Context
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import api.trackerBaseUrl
import app.koin.KoinSetup
import com.telnotra.dmpclient.model.ENVTYPE
import com.telnotra.dmpclient.startupinitializers.WorkManagerInitializer
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Starts the client once for the whole run, as the app does: androidx.startup's initializers (Koin,
 * then WorkManager), then DMPClient.init, with the tracker pointed at the stand-in server.
 * The client's singletons live for the process, so every test shares this start.
 */
object DmpTestStart {
    val server: StubServer by lazy { StubServer.start() }

    fun ensure(): Context {
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (KoinSetup.koinApplication == null) {
            trackerBaseUrl = server.baseUrl
            AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
            DMPClient.init {
                externalUserId = "ext-1"
                umk = "umk-1"
                envType = ENVTYPE.MOBILE_APP_ANDROID
            }
        }
        return context
    }

    /** Waits (up to 10 s) for [done], letting the main looper run meanwhile. */
    fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
