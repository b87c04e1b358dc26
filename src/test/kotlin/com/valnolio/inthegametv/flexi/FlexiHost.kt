package com.valnolio.inthegametv.flexi

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.FlexiUtils
import java.net.URL
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the overlay does for flexi: an activity showing a FlexiRenderer, and the FlexiController
 * wired to it with callbacks that record what the controller hands to its host.
 */
class FlexiHost {
    val context: Context = ItgTestStart.ensure()
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val renderer = FlexiRenderer(ContextThemeWrapper(activity, com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar))
    /** Threads other than the main one that asked the root for a relayout. */
    val offMainRelayouts = CopyOnWriteArrayList<String>()
    val root = object : FrameLayout(activity) {
        override fun requestLayout() {
            if (Looper.myLooper() != Looper.getMainLooper()) offMainRelayouts += Thread.currentThread().name
            super.requestLayout()
        }
    }.apply { addView(renderer) }

    val analytics = CopyOnWriteArrayList<Pair<AnalyticsInfo, String>>()
    val messages = CopyOnWriteArrayList<String>()
    val urls = CopyOnWriteArrayList<String>()
    val showing = CopyOnWriteArrayList<ITGOverlayView.ITGAdEvent>()
    val closed = CopyOnWriteArrayList<ITGOverlayView.ITGAdEvent>()

    val controller = FlexiController(
        root = { root },
        lifecycleScope = activity.lifecycleScope,
        flexiRenderer = { renderer },
        onSoundChange = {},
        onSoundUndoChange = {},
        onResize = { _, _, _ -> },
        onUndoResize = {},
        sendAnalyticsEvent = { info, type -> analytics += info to type },
        executeSeek = {},
        handleCustomMessage = { messages += it },
        handleCustomUrl = { urls += it },
        openFlexiById = {},
        requestPlayAction = {},
        requestPauseAction = { true },
        isVideoPaused = { false },
        estimateCurrentVideoPosition = { 0L },
        estimateCurrentRelativePosition = { 0L },
        notifyFlexiShowing = { showing += it },
        notifyFlexiShown = {},
        notifyFlexiClosed = { closed += it },
    )

    init {
        activity.setContentView(root)
        // Enough memory for the flexi memory gate.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            availMem = 2L shl 30
            totalMem = 4L shl 30
        })
    }

    /** A flexi creative served by the stand-in, parsed as the live feed and the creatives are. */
    fun flexi(path: String): Flexi {
        val url = "${ItgTestStart.server.baseUrl}/flexi/$path"
        val model = FlexiUtils.parseFlexi(URL(url).readText(), url) { ITGLogger.ITGContextInternal.DEFAULT }!!
        return Flexi(model, null, model.id.orEmpty(), model.name.orEmpty())
    }

    fun display(path: String) = controller.display(flexi(path), InteractionOptions())

    /** Waits (up to 10 s of looper time) for [done], letting the main looper and its clock run. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out, on screen: ${visibleTexts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The texts shown on screen, in view order. */
    fun visibleTexts(view: View = renderer): List<String> = when {
        !view.isShown || view.alpha == 0f -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> find(tag: String): T = renderer.findViewWithTag(tag)
}
