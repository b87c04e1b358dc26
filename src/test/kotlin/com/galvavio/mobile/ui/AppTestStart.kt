package com.galvavio.mobile.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import androidx.test.core.app.ApplicationProvider
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.splash.AppStart
import com.galvavio.mobile.ui.splash.MyApplication
import com.jalnovan.kscore.itg.ITGManager
import com.valnolio.inthegametv.ItgTestStart
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Starts the app as the launcher does, against the stand-in server: AppStart (main config, kscore,
 * header), then the MainActivity that it opens. Robolectric does not start activities by itself, so
 * this does the host's part of handing AppStart's intent on.
 */
object AppTestStart {
    val server: StubServer by lazy { StubServer.start() }
    val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    /** AppStart, created and resumed, with the main config pointed at the stand-in server. */
    fun launchStart(): AppStart {
        MainConfig.configUrl = "${server.baseUrl}/app/main_config.json"
        ITGManager.itgEnvironment = ItgTestStart.environment(server.baseUrl)
        // Robolectric resets the platform's media router for each test; the library's router over
        // it (which the player controls' cast button starts) is dropped with it.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        shadowOf(app).clearNextStartedActivities()
        return Robolectric.buildActivity(AppStart::class.java).setup().get()
    }

    /** The next activity the app asked to start. */
    fun awaitStarted(): Intent {
        var next: Intent? = null
        awaitTrue { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Runs the whole start and returns the MainActivity it opens. */
    fun start(): MainActivity {
        launchStart()
        val next = awaitStarted()
        check(next.component?.className == MainActivity::class.java.name) { "started $next" }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** Waits (up to 20 s) for [done], letting the main looper run meanwhile. */
    fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The texts the screen shows, in view order. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Draws the screen into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
