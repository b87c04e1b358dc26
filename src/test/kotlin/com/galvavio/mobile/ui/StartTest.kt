/*
 * Robolectric tests that launch the app through AppTestStart against StubServer and check the
 * first screen: home list, bottom tabs, retry after a failed start, header logo and live player,
 * pull-to-refresh and permission answers. Loads finish asynchronously, so each check polls with
 * awaitTrue while the main looper runs. server.answers overrides single paths, and
 * server.requestsTo counts what the app fetched.
 */
package com.galvavio.mobile.ui

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import androidx.navigation.Navigation
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.AppTestStart.server
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.configs.models.Tab
import com.galvavio.mobile.ui.lobby.models.HpAdapter
import com.google.firebase.messaging.FirebaseMessaging
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.io.File
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.server.StubServer

/**
 * The program's start (README: it prints what the screen shows and writes target/start-screen.png)
 * and the jobs of the first screen: header, home page, permissions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private fun homeList(activity: MainActivity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /**
     * Expects the list's adapter to be a ConcatAdapter with the HpAdapter second, and the cast
     * throws if that layout changes. The result stays empty until the first home page is
     * submitted, which is what callers wait on.
     */
    private fun homeIds(activity: MainActivity): List<String> =
        ((homeList(activity).adapter as ConcatAdapter).adapters[1] as HpAdapter).currentList.map { it.id }

    @Test
    fun startShowsHomePageAndEachTab() {
        val activity = AppTestStart.start()
        // Waits for home items so that the printed texts and the screenshot show loaded content
        // rather than an empty list.
        awaitTrue { homeIds(activity).isNotEmpty() }
        println("Screen texts: " + AppTestStart.visibleTexts(activity))
        AppTestStart.screenshot(activity, File("target/start-screen.png"))

        val nav = Navigation.findNavController(activity, R.id.nav_host)
        // There is one bottom-menu item per Tab entry.
        assertEquals(Tab.entries.size, activity.bottomNavigationView.menu.size())
        // In reverse order, the last selection returns to the first tab. Each wait makes sure the
        // nav controller reached that tab before the next one is selected.
        for (tab in Tab.entries.reversed()) {
            activity.bottomNavigationView.selectedItemId = tab.destinationId
            awaitTrue { nav.currentDestination?.id == tab.destinationId }
        }
    }

    @Test
    fun failedStartOffersTryAgainThatReachesHome() {
        // A 500 for the main config makes AppStart fail and show its error state instead of
        // opening MainActivity.
        server.answers["/app/main_config.json"] = StubServer.Answer(500, "")
        val start = AppTestStart.launchStart()
        val tryAgain = start.findViewById<Button>(R.id.start_try_again)
        awaitTrue { tryAgain.visibility == View.VISIBLE }
        assertTrue(AppTestStart.visibleTexts(start).contains(start.getString(R.string.error_message)))

        // Dropping the override lets the retry receive the server's normal config, so the click
        // can reach MainActivity.
        server.answers.remove("/app/main_config.json")
        tryAgain.performClick()
        assertEquals(MainActivity::class.java.name, AppTestStart.awaitStarted().component?.className)
    }

    @Test
    fun headerShowsLogoAndLiveButtonThatOpensThePlayer() {
        val activity = AppTestStart.start()
        // The header is built after the config loads, so the live button appears only later.
        awaitTrue { activity.findViewById<View>(R.id.live) != null }
        val logo = activity.findViewById<ImageView>(R.id.appLogo).drawable
        // sameAs compares pixels with the config's logo bitmap. The cast fails if the view holds
        // any drawable other than a BitmapDrawable.
        assertTrue((logo as BitmapDrawable).bitmap.sameAs(MainConfig.main.header.mobileLogoImage))

        val live = activity.findViewById<ImageButton>(R.id.live)
        assertEquals(View.VISIBLE, live.visibility)
        live.performClick()
        // Opening the player switches the activity to sensor landscape, which signals that the
        // click took effect.
        awaitTrue { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The player is taken as the first child of the last view added to the content frame.
        val player = (content.getChildAt(content.childCount - 1) as android.view.ViewGroup).getChildAt(0)
        assertTrue(player is KsPlayerView)
        // The player's playlist comes in before the test ends, so it is not handed to the next test.
        awaitTrue { (player as KsPlayerView).ksPlayerControlsView != null }
    }

    @Test
    fun homePageShowsItemsInOrderAndPullRefreshesAgain() {
        val activity = AppTestStart.start()
        awaitTrue { homeIds(activity).isNotEmpty() }
        println("Home items: " + homeIds(activity))
        // Only the known teaser ids are kept, so other items placed between them do not affect the
        // order check.
        val teasers = homeIds(activity).filter { it in setOf("hero-1", "news-1", "news-2", "news-3", "more-1", "more-2") }
        assertEquals(listOf("hero-1", "news-1", "news-2", "news-3", "more-1", "more-2"), teasers)

        // The count is taken before the refresh so the wait below sees only the new fetch.
        val fetches = server.requestsTo("/app/home/home.json").size
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The private mListener field is read by reflection so onRefresh can be called directly,
        // as a completed swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitTrue { server.requestsTo("/app/home/home.json").size > fetches }
    }

    /** The device's geocoder: the fix is in Haifa. */
    @Implements(Geocoder::class)
    class HaifaGeocoder {
        /**
         * Any coordinates resolve to one address in Haifa, and maxResults is ignored.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.getDefault()).apply { locality = "Haifa" })
    }

    @Test
    @Config(shadows = [HaifaGeocoder::class])
    fun permissionsStoreCityAndFollowTheNotificationAnswer() {
        val app = AppTestStart.app
        // A recent GPS fix set as the last known location lets the app find a position without
        // waiting for updates.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.8; longitude = 35.0; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        // Each round starts a new MainActivity, so both notification answers go through the same
        // permission flow.
        for (notificationsGranted in listOf(true, false)) {
            val activity = AppTestStart.start()
            val request = shadowOf(activity).lastRequestedPermission
            // Both permissions come in one request with location first, which is the order the
            // results array below must follow.
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Location is granted in the shadow as well, so the app's own permission check agrees
            // with the result passed in.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val notification = if (notificationsGranted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Posts are counted before answering, so the wait below sees the tag sent for this
            // round.
            val tags = server.requestsTo("/app/push-tags").size
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, notification))
            awaitTrue { server.requestsTo("/app/push-tags").size > tags }
            val sent = JSONObject(server.requestsTo("/app/push-tags").last().body).getString("tag")
            assertEquals(if (notificationsGranted) "important_news" else "no_push", sent)
            // Only a granted notification permission subscribes the important_news topic.
            assertEquals(notificationsGranted, "important_news" in FirebaseMessaging.getInstance().subscribedTopics)
            // The city comes from the shadow geocoder and is stored in the app data.
            awaitTrue { MainConfig.appData.cityName == "Haifa" }
        }
    }
}
