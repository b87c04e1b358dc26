package com.galvavio.mobile.ui.lobby

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragment
import com.galvavio.mobile.ui.lobby.models.items.LinkItem
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem
import com.galvavio.mobile.ui.routing.RoutingManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** The started app on its home page, and the steps the lobby tests take on it. */
class HomePageDriver(val activity: MainActivity) {

    val navController get() = Navigation.findNavController(activity, R.id.nav_host)

    /** The navigation host's screens. */
    val screens get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager

    val fragment: HomePageFragment get() = screens.primaryNavigationFragment as HomePageFragment

    val list: RecyclerView get() = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)!!

    /** The home page's items once the list shows the first one that [ready] accepts. */
    fun awaitItem(ready: (LobbyUiItem) -> Boolean): LobbyUiItem {
        var found: LobbyUiItem? = null
        awaitTrue {
            found = runCatching { fragment.hpAdapter.currentList.firstOrNull(ready) }.getOrNull()
            found != null
        }
        return found!!
    }

    /** Scrolls the list to the first item that [match] accepts and returns its holder. */
    fun holderOf(match: (LobbyUiItem) -> Boolean): RecyclerView.ViewHolder {
        val item = awaitItem(match)
        var holder: RecyclerView.ViewHolder? = null
        awaitTrue {
            // The header row sits before the home page's items.
            val position = fragment.hpAdapter.currentList.indexOf(item) + 1
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            ShadowLooper.idleMainLooper()
            holder = list.findViewHolderForAdapterPosition(position)
            holder != null
        }
        return holder!!
    }

    /** The POST to [path] after the first [before] ones whose body holds [text], as JSON. */
    fun awaitPost(path: String, text: String, before: Int = 0): JSONObject {
        var body: String? = null
        awaitTrue {
            body = AppTestStart.server.requestsTo(path).drop(before)
                .firstOrNull { it.method == "POST" && it.body.contains(text) }?.body
            body != null
        }
        return JSONObject(body!!)
    }

    /**
     * Opens the item [videoId] of [channel] full screen, as a playVideo link does, with the stand-in's
     * playlist answering [mediaUrl] (until the test clears the answers), and returns its player.
     */
    fun playFullScreen(videoId: String, channel: String, mediaUrl: String, isLive: Boolean = false, hasAds: Boolean = false): KsPlayerView {
        AppTestStart.server.answers["/ks/player/playlist.txt"] = StubServer.Answer(200, """{"videoDetails": {"guid": "$videoId",
            "isLive": $isLive, "hasAds": $hasAds}, "media": [{"url": "$mediaUrl", "cdnLB": 100}]}""")
        return openFullScreen(videoId, channel, isLive)
    }

    /** Opens the item [videoId] of [channel] full screen, as a playVideo link does, and returns its player. */
    fun openFullScreen(videoId: String, channel: String, isLive: Boolean = false): KsPlayerView {
        RoutingManager.goToNextScreen(LinkItem(JSONObject().put("url", "app://playVideo?url=not&videoId=$videoId" +
            "&channelId=$channel-channel&galleryChannelId=$channel-gallery" + if (isLive) "&isLive=true" else "")), 0, activity)
        return awaitPlayer(activity.findViewById(android.R.id.content)!!, videoId)
    }

    companion object {
        fun start() = HomePageDriver(AppTestStart.start()).also { driver ->
            awaitTrue { runCatching { driver.fragment.hpAdapter.itemCount > 0 }.getOrDefault(false) }
        }

        /** Waits for [done] with the clock moving on: ExoPlayer's work is scheduled by SystemClock. */
        fun awaitWithClock(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
                Thread.sleep(10)
            }
        }

        /** The first view at or under [root], in layout order, that [match] takes, or null. */
        fun findView(root: View, match: (View) -> Boolean): View? {
            if (match(root)) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), match)?.let { return it }
            return null
        }

        /** Waits for the player view under [root] that plays the item [videoId], and returns it. */
        fun awaitPlayer(root: View, videoId: String): KsPlayerView {
            var player: KsPlayerView? = null
            awaitTrue { player = findView(root) { it is KsPlayerView && runCatching { it.ksPlayItem.videoVcmId }.getOrNull() == videoId } as KsPlayerView?; player != null }
            return player!!
        }

        /**
         * An HLS playlist of [count] 10 s segments, each the stand-in's silent track at [segment]
         * (no renderer here takes it, so a player keeps to the test's clock); [vod] ends the list.
         */
        fun silentHls(segment: String, count: Int, vod: Boolean) = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n" +
            "#EXTINF:10,\n$segment\n".repeat(count) + if (vod) "#EXT-X-ENDLIST\n" else ""

        /** The view under [root] showing [text], or null. */
        fun viewWithText(root: View, text: String): TextView? =
            findView(root) { it is TextView && it.text.toString() == text } as TextView?

        /** Taps the nearest view at or above [view] that takes clicks. */
        fun tap(view: View) {
            var v: View? = view
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            checkNotNull(v) { "nothing clickable around $view" }.performClick()
            ShadowLooper.idleMainLooper()
        }
    }
}
