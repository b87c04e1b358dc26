package com.galvavio.mobile.ui.routing

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragment
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.LinkItem
import com.galvavio.mobile.ui.recommended.RECOMMENDED_URL
import com.galvavio.mobile.ui.reports.ShortsSliderReportType
import com.jalnovan.kscore.itg.ITGManager
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONObject

/**
 * Opens the screen an item's click URL leads to:
 * - `app://playVideo?...videoId=..&channelId=..&galleryChannelId=..[&isLive=true]`: the full-screen player (live or VOD);
 * - a chat message (`messageId=<id>`, or any chat item): the chat tab, with the extras;
 * - a shorts link: the shorts feed, opened at that short;
 * - a channel link (a `channelId` parameter without `videoId`): that channel's lobby;
 * - anything else: the article in the web view.
 */
object RoutingManager {

    private const val PLAY_VIDEO = "app://playVideo"

    @JvmStatic
    fun goToNextScreen(item: Item?, tabId: Int, activity: MainActivity?) {
        goToNextScreen(item, tabId, Bundle(), activity)
    }

    @JvmStatic
    fun goToNextScreen(item: Item?, tabId: Int, extras: Bundle, activity: MainActivity?) {
        if (item == null || activity == null) return
        val url = item.clickUrl.orEmpty()
        val uri = Uri.parse(url)

        when {
            url.startsWith(PLAY_VIDEO) -> playFullScreen(
                activity,
                uri.getQueryParameter("videoId").orEmpty(),
                uri.getQueryParameter("channelId").orEmpty(),
                uri.getQueryParameter("galleryChannelId").orEmpty(),
                (item as? LinkItem)?.domoPlay.orEmpty(),
                uri.getBooleanQueryParameter("isLive", false)
            )

            item is ChatReportItem || url.startsWith("messageId=") -> navigate(activity, R.id.chatsFragment, Bundle().apply {
                putAll(extras)
                putInt("id", 3)
                putString("url", "")
            })

            url.contains("shorts") -> navigate(activity, R.id.feedFragment, Bundle().apply {
                putInt("id", 1)
                putString("short_item_url", url)
            })

            uri.isHierarchical && !uri.getQueryParameter("channelId").isNullOrEmpty()
                    && uri.getQueryParameter("videoId").isNullOrEmpty() -> navigate(activity, R.id.lobbyFragment, Bundle().apply {
                putInt("id", tabId)
                putString(RECOMMENDED_URL, uri.getQueryParameter("channelId"))
            })

            url.isNotBlank() -> navigate(activity, R.id.webViewFragment, Bundle().apply {
                putAll(extras)
                putInt("id", tabId)
                putString("url", url)
                putString("domoClick", item.domoClick)
                putString("mako_ref_comp", item.mako_ref_comp)
            })
        }
    }

    private fun navigate(activity: MainActivity, destinationId: Int, args: Bundle) {
        Navigation.findNavController(activity, R.id.nav_host).navigate(destinationId, args)
    }

    private fun homePage(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host)
        ?.childFragmentManager?.primaryNavigationFragment as? HomePageFragment

    /**
     * Plays the video in a player over the whole window, in landscape, until back is pressed or the
     * player fails; then the home page (if it is the current screen) resumes its own video. The
     * home page's shorts stop as when it is left, so the only player left is this one.
     */
    private fun playFullScreen(activity: MainActivity, videoId: String, channelId: String, galleryChannelId: String, domoPlay: String, isLive: Boolean) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        homePage(activity)?.stopShortsNestedVideos(ShortsSliderReportType.ITEM_CLICKED)
        val container = FrameLayout(activity).apply { setBackgroundColor(Color.BLACK) }
        val playerView = KsPlayerView(activity)
        container.addView(playerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        val ksPlayItem = KsPlayItem(
            videoVcmId = videoId,
            channelId = channelId,
            galleryChannelId = galleryChannelId,
            itemType = if (isLive) ItemType.LIVE else ItemType.VOD,
            playerState = PlayerState.full_screen,
            useController = true,
            playWhenReady = true,
            domoPlay = try { JSONObject(domoPlay) } catch (_: Exception) { JSONObject() }
        )
        // The controls' close, share and picture-in-picture buttons.
        playerView.prepare(ksPlayItem, object : PlayerCallback {
            // The overlay joins the player once it is initialized, where the item and config allow
            // it. Held here, for as long as the player: the player holds its overlay listener weakly.
            val itgManager = ITGManager(playerView, activity)

            override fun onPlayerClick(data: Bundle) {
                when {
                    data.containsKey("closeBtn") -> activity.onBackPressedDispatcher.onBackPressed()
                    data.containsKey("shareBtn") -> activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.getString("shareBtn")), null))
                    data.containsKey("enterPip") -> activity.checkPermissionAndEnterPiP()
                }
            }

            // No playlist or token: the player closes as its close button does, while it is shown.
            override fun onError(messageType: Int, showMessage: Boolean) {
                if (container.parent != null) activity.onBackPressedDispatcher.onBackPressed()
            }
        })

        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                remove()
                playerView.killPlayer(ActionReport.pause, ReasonReport.user) {}
                content.removeView(container)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                homePage(activity)?.returnFromFullVideoPlayer()
            }
        })
    }
}
