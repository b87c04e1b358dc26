/*
 * Drives the settings screen under Robolectric through its Compose semantics tree: the rows and
 * the stored mini-player toggle, the intents and screens its rows open, the developer-mode dialog,
 * the font size the home page applies, and the notification switch's tag requests. Each test
 * enters through openSettings, which waits for the view model to reach DONE and for the rows to be
 * composed. Rows are read through nodes and texts, brought on screen by showRow and pressed by
 * clickText, which invokes the node's OnClick action directly. awaitFrames and settle keep the
 * main looper running and the clock moving so that recomposition happens, and TabsTest.drainFrames
 * runs after every test.
 */
package com.galvavio.mobile.ui.settings

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.programs.TabsTest
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The settings screen, opened from the menu tab: its rows from the stand-in's
 * settings answer, the stored mini-player toggle, the rows that fire intents or open screens, and
 * developer mode behind seven taps on the version row and the password. Also the font size:
 * the size chosen on its screen is stored and the home page's text uses it.
 * Compose draws on frames, so these waits let the clock run.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun rowsShowAndMiniPlayerToggleIsStored() {
        val activity = openSettings()
        val texts = texts(activity)
        // These rows are checked in the first snapshot, so they must be composed without any
        // scrolling.
        for (row in listOf("Notifications", "Font size", "Floating player on the home page", "Turning it off hides the player for good", "About"))
            assertTrue(row, row in texts)
        // The version row is matched only by its ending because the rest of its text is not fixed
        // in this test.
        showRow(activity) { it.endsWith("(50749)") }
        // The texts are read again because the earlier list was captured before the scroll.
        assertTrue(texts(activity).any { it.startsWith("גרסה ") && it.endsWith("(50749)") })

        showRow(activity, "Floating player on the home page")
        val key = activity.getString(R.string.mini_player_pref)
        val before = Utils.getBoolFromPreferences(activity, key)
        // This takes the first node that has a toggle state, so it depends on the mini-player
        // switch being the first toggle in the tree once it is on screen.
        nodes(activity).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // One click must flip the stored value; for example, false becomes true.
        assertEquals(!before, Utils.getBoolFromPreferences(activity, key))
    }

    @Test
    fun rowsFireIntentsAndOpenScreens() {
        val activity = openSettings()
        val app = shadowOf(AppTestStart.app)
        // The clicked row must start an activity, otherwise started is null; a chooser is
        // unwrapped to its inner intent so callers see the same intent either way.
        fun chosen(row: String): Intent {
            clickText(activity, row)
            val started = app.nextStartedActivity
            return if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT)!! else started
        }
        assertEquals(Intent.ACTION_SEND, chosen("Share the app").action)
        chosen("Red mail").let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:news@example.com", it.dataString) }
        assertTrue(chosen("Rate us").dataString!!.startsWith("market://details?id="))
        assertEquals("${AppTestStart.server.baseUrl}/app/article/about.html", chosen("About").dataString)

        // Each pair is a row and the destination it must reach; Back returns to settings before
        // the next row is clicked.
        for ((row, screen) in listOf("Contact us" to R.id.contactUsFragment, "Font size" to R.id.fontSizeFragment, "Notifications" to R.id.notificationsFragment)) {
            clickText(activity, row)
            awaitFrames { destination(activity) == screen }
            activity.onBackPressedDispatcher.onBackPressed()
            // Nonempty texts mean the rows are composed again, which the next clickText needs.
            awaitFrames { destination(activity) == R.id.settingsFragment && texts(activity).isNotEmpty() }
        }
    }

    @Test
    fun sevenTapsAndPasswordOpenDeveloperMode() {
        val activity = openSettings()
        showRow(activity) { it.endsWith("(50749)") }
        val version = texts(activity).first { it.endsWith("(50749)") }
        // Each tap settles the looper; after the first tap, showRow returns at once because the
        // row is already visible.
        repeat(7) { clickText(activity, version) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val password = findEditText(dialog.window!!.decorView)
        password.setText("wrong")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper runs first so that any navigation the wrong password might start would
        // already have taken place.
        settle()
        assertTrue(dialog.isShowing)
        assertNotEquals(R.id.developerModeFragment, destination(activity))

        password.setText("DEVELOPER_PASSWORD")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Navigation lands on a later frame, so this polls.
        awaitFrames { destination(activity) == R.id.developerModeFragment }
    }

    @Test
    fun chosenFontSizeIsStoredAndUsedByHomePage() {
        val activity = AppTestStart.start()
        awaitFrames { TabsTest.shown(activity, "Stand-in hero story") }
        // This baseline size is the size before any zoom is stored.
        val before = TabsTest.textView(activity, "Stand-in hero story").textSize

        openSettings(activity)
        clickText(activity, "Font size")
        awaitFrames { destination(activity) == R.id.fontSizeFragment && slider(activity) != null }
        // Invoking SetProgress stands in for a drag, and its value is stored under the "zoom" key.
        slider(activity)!!.config[SemanticsActions.SetProgress].action!!.invoke(1.4f)
        assertEquals(1.4f, Utils.getFloatFromPreferences(activity, "zoom"), 0.001f)

        activity.bottomNavigationView.findViewById<View>(R.id.homePageFragment).performClick()
        // The expected size is the baseline times the factor, for example 40 px becomes 56 px,
        // with 0.5 px allowed for rounding.
        awaitFrames {
            destination(activity) == R.id.homePageFragment && TabsTest.shown(activity, "Stand-in hero story") &&
                Math.abs(TabsTest.textView(activity, "Stand-in hero story").textSize - before * 1.4f) < 0.5f
        }
    }

    @Test
    fun notificationSwitchIsOnWhileTheDeviceAllowsAndSendsTheTags() {
        val activity = AppTestStart.start()
        // This stored tag is what turning the switch back on must send.
        Utils.saveStringToPreferences(activity, activity.getString(R.string.pushTags), "important_news")
        openSettings(activity)
        clickText(activity, "Notifications")
        // This is a lambda so the tree is queried again on each use, since the nodes change after
        // recomposition.
        val switch = {
            nodes(activity).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        }
        // The switch must start On and stay enabled.
        awaitFrames { destination(activity) == R.id.notificationsFragment && switch().config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On }
        assertFalse(SemanticsProperties.Disabled in switch().config)

        val server = AppTestStart.server
        for ((state, tag) in listOf(ToggleableState.Off to "no_push", ToggleableState.On to "important_news")) {
            // The request count is taken before the click, so the wait sees only a new request.
            val sent = server.requestsTo("/app/push-tags").size
            switch().config[SemanticsActions.OnClick].action!!.invoke()
            awaitFrames { server.requestsTo("/app/push-tags").size > sent && switch().config.getOrNull(SemanticsProperties.ToggleableState) == state }
            assertEquals(tag, JSONObject(server.requestsTo("/app/push-tags").last().body).getString("tag"))
        }
    }

    @After
    fun settleFrames() = TabsTest.drainFrames()

    /**
     * When no activity is passed, a fresh one is started.
     */
    private fun openSettings(activity: MainActivity = AppTestStart.start()): MainActivity {
        activity.bottomNavigationView.findViewById<View>(R.id.recommendedFragment).performClick()
        AppTestStart.awaitTrue { activity.findViewById<View>(R.id.settings) != null }
        activity.findViewById<View>(R.id.settings).performClick()
        // Waiting for DONE means the rows come from the loaded settings answer and not from an
        // empty state.
        AppTestStart.awaitTrue {
            destination(activity) == R.id.settingsFragment &&
                ViewModelProvider(activity)[SettingsViewModel::class.java].stateFlow.value.status == SettingsViewModel.Status.DONE
        }
        awaitFrames { "Notifications" in texts(activity) }
        return activity
    }

    /**
     * This is null while the nav controller has no current destination.
     */
    private fun destination(activity: MainActivity) = Navigation.findNavController(activity, R.id.nav_host).currentDestination?.id

    /** Waits (up to 20 s) for [done], running the main looper with the clock moving a frame at a time. */
    private fun awaitFrames(done: () -> Boolean) {
        // The deadline uses wall time, while settle advances the looper's clock, so both clocks
        // move on each pass.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            settle()
            Thread.sleep(10)
        }
    }

    /**
     * Three rounds, each running the due tasks and then moving 20 ms ahead, so that work posted by
     * one round runs in the next.
     */
    private fun settle() = repeat(3) {
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }

    /**
     * The search is depth-first; a leaf that is not an EditText fails the cast, runCatching turns
     * that into null, and firstNotNullOf throws if no child yields one.
     */
    private fun findEditText(v: View): EditText =
        if (v is EditText) v else (0 until (v as ViewGroup).childCount).firstNotNullOf {
            runCatching { findEditText(v.getChildAt(it)) }.getOrNull()
        }

    /**
     * The screen's Compose nodes, as accessibility sees them. Compose lays out changed content when
     * the view is drawn, and Robolectric draws nothing, so each root is laid out here first.
     */
    private fun nodes(activity: MainActivity): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        // Nodes are collected in pre-order, parents before their children.
        fun walk(node: SemanticsNode) { all += node; node.children.forEach(::walk) }
        fun views(v: View) {
            // The unmerged tree keeps each node's own text and actions instead of merging them
            // into a parent.
            if (v is RootForTest) { v.measureAndLayoutForTest(); walk(v.semanticsOwner.unmergedRootSemanticsNode) }
            else if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        views(activity.findViewById(R.id.nav_host))
        return all
    }

    /**
     * This takes the first node that can set progress, which is the font size slider on that
     * screen.
     */
    private fun slider(activity: MainActivity) = nodes(activity).firstOrNull { it.config.getOrNull(SemanticsActions.SetProgress) != null }

    private fun texts(activity: MainActivity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Scrolls the settings list, as a user does, until the row showing [text] is on screen. */
    private fun showRow(activity: MainActivity, text: String) = showRow(activity) { it == text }

    /**
     * This scrolls to the top first, then moves down 150 px at a time up to 20 times, covering
     * 3000 px, and throws if the row never appears.
     */
    private fun showRow(activity: MainActivity, match: (String) -> Boolean) {
        if (texts(activity).any(match)) return
        // The scrollable node is looked up again after each scroll because the earlier node may be
        // stale.
        val list = { nodes(activity).first { it.config.getOrNull(SemanticsActions.ScrollBy) != null } }
        list().config[SemanticsActions.ScrollBy].action!!.invoke(0f, -10_000f)
        settle()
        repeat(20) {
            if (texts(activity).any(match)) return
            list().config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f)
            settle()
        }
        error("no such row")
    }

    /** Taps the row showing [text], as a user (or accessibility) would. */
    private fun clickText(activity: MainActivity, text: String) {
        showRow(activity, text)
        // The match is exact against any of the node's text entries, and the click is invoked
        // through semantics rather than a touch.
        nodes(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}
