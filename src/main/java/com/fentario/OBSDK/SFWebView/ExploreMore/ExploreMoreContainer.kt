/*
 * Keeps at most one prepared overlay view, attaches it over an activity's content on show(), and
 * removes it on dismiss() or after an organic click. configure() stores the inputs and builds the
 * first view. Each hide records the dismiss time and starts a coroutine that waits settings.c()
 * seconds and builds the next view, as long as shownCount is below settings.b(). The class
 * observes the process lifecycle, so when the app leaves the foreground, reset() clears the
 * counters and cancels any pending rebuild. View changes are posted to the main dispatcher, but
 * the state fields change at once on the calling thread.
 */
package com.fentario.OBSDK.SFWebView.ExploreMore

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.teads.sdk.internal.j0
import tv.teads.sdk.internal.o_2
import tv.teads.sdk.internal.p_2
import tv.teads.sdk.internal.t0

internal class ExploreMoreContainer(private val contextRef: WeakReference<Context?>) : DefaultLifecycleObserver {

    private val logTag = "ExploreMoreContainer"

    private var settings: p_2? = null
    private var lastDismissDate: Date? = null
    private var shownCount = 0
    private var widget: o_2? = null
    private var delegateRef: WeakReference<j0?>? = null
    private var onDismissed: Runnable? = null

    private var config: t0? = null
    private var isShowing = false
    private var widgetCreateDate: Date? = null
    private var job: Job? = null

    init {
        // This is the process-wide owner, so onStop fires when the whole app goes to the
        // background, not when a single activity stops; addObserver also has to run on the main
        // thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        reset()
    }

    fun dismiss() {
        // The early return keeps onDismissed from running when nothing is on screen.
        if (!isShowing) return
        hideWidget()
        onDismissed?.run()
        Log.d(logTag, "Explore More dismissed")
    }

    fun isShowing(): Boolean = isShowing

    /**
     * A widget that is on screen is kept so it can still be dismissed. After a prepared widget is
     * dropped, nothing rebuilds it until configure() is called again, because the pending job is
     * cancelled too.
     */
    fun reset() {
        shownCount = 0
        lastDismissDate = null
        if (!isShowing) {
            widget = null
        }
        job?.cancel()
        job = null
    }

    fun configure(settings: p_2, config: t0, delegate: j0?) {
        this.settings = settings
        this.config = config
        this.delegateRef = WeakReference(delegate)

        Log.d(logTag, "Explore More settings set")

        // Repeated configure calls update the settings and delegate but never replace a prepared,
        // showing or scheduled widget.
        if (!isShowing &&
            widget == null &&
            job == null &&
            shownCount < settings.b()) createWidget()
    }

    fun show(activity: Activity, onExploreMoreDismissed: Runnable?) {
        Log.d(logTag, "Trying to show Explore More")

        onDismissed = onExploreMoreDismissed

        // The limits apply only after a dismiss; the first show only needs a prepared widget.
        // Example: dismissed 30 s ago with settings.c() returning 20, 30 > 20 passes; with 30, 30
        // > 30 fails and the callback runs at once.
        val diff = Date().time - (lastDismissDate?.time ?: 0L)
        if (lastDismissDate != null) {
            if ((diff / 1000) > (settings?.c() ?: 0L) &&
                shownCount < (settings?.b() ?: 0)) {
            } else {
                Log.d(logTag, "Explore More not shown - limits reached")
                onExploreMoreDismissed?.run()
                return
            }
        }

        // The counter and flag change right away; only the attach waits for the main thread.
        widget?.let { view ->
            shownCount++
            isShowing = true

            CoroutineScope(Dispatchers.Main).launch {
                view.attachToActivity(activity)
                Log.d(logTag, "Explore More shown")
            }
        } ?: run {
            Log.d(logTag, "Explore More not shown - widget not created")
            onExploreMoreDismissed?.run()
        }
    }

    private fun hideWidget() {
        // The removal is posted, but widget, lastDismissDate and isShowing are updated right away,
        // so show() measures its interval from this moment.
        widget?.let { view ->
            CoroutineScope(Dispatchers.Main).launch {
                (view.parent as? ViewGroup)?.removeView(view)
            }
            widget = null
            lastDismissDate = Date()
            scheduleWidgetShow()
            isShowing = false
            Log.d(logTag, "Explore More removed from screen")
        }
    }

    private fun scheduleWidgetShow() {
        if (settings != null &&
            shownCount < settings!!.b()) {
            // configure() checks this job reference to avoid a second build, and it is cleared
            // after createWidget so the next hide can schedule again.
            job = CoroutineScope(Dispatchers.Main).launch {
                // delay takes milliseconds, so a value of 20 from c() waits 20000 ms.
                delay(settings!!.c() * 1000)

                createWidget()
                job?.cancel()
                job = null
            }
        }
    }

    private fun createWidget() {
        val config = config
        val delegate = delegateRef?.get()
        val context = contextRef.get()

        // If the context or delegate has been garbage-collected, widget stays null and show()
        // calls its callback immediately.
        if (config != null && delegateRef != null && delegate != null && context != null){
            // An organic click passes the URL to the delegate and then hides the widget, which
            // also schedules the next rebuild.
            widget = o_2(
                context,
                config = config,
                onOrganicClick = { urlString ->
                    delegate.onOrganicClick(urlString)
                    hideWidget()
                }
            )

            widgetCreateDate = Date()
            Log.d(logTag, "Explore More widget created")
        }
        else {
            Log.d(logTag, "Explore More widget not created - config not set")
        }
    }

    private fun View.attachToActivity(activity: Activity) {
        // Pad the top by the title bar height so the view sits below it
        val extraHeight = abs(getActionBarExtraChildHeight(activity))
        this.setPadding(0, extraHeight, 0, 0)
        activity.window.addContentView(this, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * Example: if the visible frame starts at 63 and the content view's top is 210, this returns
     * 147. A content top above the frame top gives a negative value, which the caller turns
     * positive.
     */
    private fun getActionBarExtraChildHeight(activity: Activity): Int {
        val r = Rect()
        val window = activity.window
        window.decorView.getWindowVisibleDisplayFrame(r)
        val statusBarHeight = r.top
        val contentViewTop = window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
        val titleBarHeight: Int = contentViewTop - statusBarHeight
        return titleBarHeight
    }
}
