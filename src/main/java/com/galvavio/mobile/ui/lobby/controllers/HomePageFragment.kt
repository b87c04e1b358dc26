package com.galvavio.mobile.ui.lobby.controllers

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.advertising.InterstitialStatus
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.FragmentHomePageBinding
import com.galvavio.mobile.ui.header.HeaderVisibility
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.models.HomePageHeaderAdapter
import com.galvavio.mobile.ui.lobby.models.HpAdapter
import com.galvavio.mobile.ui.lobby.models.ads.AdDomoReportManagerV1
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.LinkItem
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerData
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerManager
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniSound
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniStatus
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniViewState
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.HomePageUiState
import com.galvavio.mobile.ui.lobby.models.ui.LinkedItemUi
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.lobby.models.viewholders.MainItemNewsVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OutbrainBigItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OutbrainSmallItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.ShortsComponentVH
import com.galvavio.mobile.ui.reports.PendingPvReason
import com.galvavio.mobile.ui.reports.ShortsSliderReportType
import com.galvavio.mobile.ui.routing.RoutingManager
import com.galvavio.mobile.ui.splash.InterstitialResult
import com.galvavio.mobile.ui.splash.MyApplication
import com.galvavio.mobile.ui.viewmodel.MainViewModel
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.ksmeasurements.helpers.EngagementDetails
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import kotlin.math.abs

/**
 * Implements HomePageFragmentHandler, but several of its callbacks are empty here. Lobby item
 * clicks reach this class through the lambdas handed to HpAdapter in init().
 */
class HomePageFragment : CustomFragment(), HomePageFragmentHandler {

    /**
     * Scoped to the activity, so the lobby state, nested scroll positions, stickyBannerRevealed
     * and the mini player state outlive this fragment's view; that is how onViewCreated can find a
     * Success state already cached on a return visit.
     */
    internal val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Non-null only between onCreateView and onDestroyView. Callbacks that can fire later (posts,
     * player and ad callbacks, animation end actions) check _binding rather than using binding,
     * which would throw after the view is gone.
     */
    internal var _binding: FragmentHomePageBinding? = null
    internal val binding get() = _binding!!
    /**
     * Read from the "deepLink" argument; reloadStickyBanner only fetches a banner when this is
     * empty, i.e. for the root home page.
     */
    var deepLink: String? = ""
    lateinit var hpAdapter: HpAdapter
    /**
     * The hero player currently owned by this fragment, or null when none is prepared. It is
     * compared by identity with the attached holder's player so the same player is not prepared
     * twice, and it is cleared whenever the player is killed on detach, on a scroll before it is
     * ready, or on return from background.
     */
    var ksPlayerView: KsPlayerView? = null
    /**
     * Created in init(); its positions count the header row, so HEADER_ITEM_COUNT is subtracted
     * before indexing hpAdapter.currentList.
     */
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * The current sticky banner view; fetchStickyBanner tears down and replaces it on every call,
     * and maybeRevealStickyBanner refuses to reveal while it is null.
     */
    internal var adView: AdView? = null
    /**
     * Tab id from the "id" argument, forwarded to setTabId and to every
     * RoutingManager.goToNextScreen call.
     */
    private var tabId = 0
    /**
     * True only after the current banner's onAdLoaded; cleared at the start of every fetch and on
     * load failure.
     */
    var stickyBannerAdReady: Boolean = false
    /**
     * Set when loadInterstitial creates an interstitial and cleared when it closes or is
     * dismissed. While true, hero and mini player playback is not started and a hero that becomes
     * ready does not play.
     */
    var isInterstitialActive: Boolean = false
    /**
     * Guards expandMiniPlayer against restarting its animation; set when an expand starts and
     * cleared when the container's slide-in ends or a collapse begins.
     */
    private var isMiniPlayerExpanding: Boolean = false
    /**
     * True from onViewCreated until the mini player's onPlayerReady, so the stop and destroy paths
     * also kill a mini player that is still preparing and not yet reported as playing.
     */
    private var miniPlayerViewInitializing: Boolean = false

    /**
     * Counts returns to the cached lobby and is compared against the "returningRate" param in
     * shouldRefreshLobby. It is reset to 1 when a refresh is chosen and incremented otherwise;
     * with a rate of 3 the counts 1 and 2 skip the refresh and 3 moves on to the percentage check.
     */
    private var returningCount: Int = 1

    /**
     * Created in onViewCreated only when coreViewModel is non-null; its report lambdas call
     * straight into that view model.
     */
    internal var adDomoReportManager: AdDomoReportManagerV1? = null

    /**
     * A one-element array used as a mutable running total of vertical scroll deltas from the
     * scroll change listener; scrolling up subtracts from it.
     */
    private val currentScrollPosition = intArrayOf(0) // Current scroll position
    /**
     * Gate for the first sticky banner reveal; set on any downward scroll and reset by refresh().
     */
    private var userHasScrolledDown = false
    /**
     * Written to true by refresh(); public so code outside this class can read it.
     */
    var restartHeroAfterRefresh: Boolean = false
    /**
     * True when a refresh is posted after the interstitial flow ends, false on a first load; only
     * written in this class.
     */
    private var isBackgroundRefresh: Boolean = false

    /**
     * Set in onAppBackground and consumed in onAppForeground, so the background-to-foreground page
     * view is reported only after a real trip to the background.
     */
    private var wentBackground: Boolean = false
    /**
     * The kind of page view to report next, or NONE when nothing is pending. The
     * coreAdsReportState observer reports once when the ads state is ready and then resets it,
     * passing shouldRefresh true only for FETCHING.
     */
    private var pendingPvReason: PendingPvReason = PendingPvReason.FETCHING

    /**
     * Null when the fragment is detached or the host is not a MainActivity, which is why callers
     * go through the safe-call operator.
     */
    internal val mainActivity get() = activity as? MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marks the first page view reported by this fragment as an interstitial page; the page
        // view observer clears it after reporting.
        reportIsInterstitial = true
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            deepLink = bundle.getString("deepLink", "")
            // Stored locally for routing and also passed to setTabId.
            tabId = bundle.getInt("id")
            setTabId(tabId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomePageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("LobbyLifeCycle", "onViewCreated")
        // Turning off state saving keeps the framework from saving or restoring these ad
        // containers' view state; the banner is fetched again instead.
        binding.hpAdContainer.isSaveEnabled = false
        binding.stickyBannerContainer.isSaveEnabled = false

        // Paired with removeOnAppBackgroundListener in onDestroyView, so each view registers
        // exactly one listener.
        KsApplication.addOnAppBackgroundListener(appBgListener)

        mainActivity?.initChatInnerPush()

        // Initialize AdDomoReportManagerV1
        coreViewModel?.let { vm ->
            adDomoReportManager = AdDomoReportManagerV1(
                reportDisplayAds = { domoClickJSON -> vm.reportDisplayAds(domoClickJSON) },
                addDomoAd = { domoViewJSON -> vm.addDomoAd(domoViewJSON) },
                getAdsReportState = { vm.coreAdsReportState.value }
            )

            // The !! holds because the manager was assigned just above inside the same let block.
            // The callback adds the page component to the core view model and then refreshes its
            // upcoming-ad state.
            mainViewModel.initBannerReporting(adDomoReportManager!!) { domoViewJSON ->
                vm.addDomoPageComponent(domoViewJSON)
                vm.updateStateUpcomingAd()
            }
        }

        // Puts the host back into the normal lobby presentation: full screen off, the
        // activity-level ad container hidden, and orientation locked to portrait.
        mainActivity?.exitFullScreen(this)
        if (mainActivity?.adContainer != null) {
            mainActivity?.adContainer?.visibility = View.GONE
        }

        mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // When either interstitial flag is off, a NO_AD result is pushed so anything waiting on
        // the interstitial flow, including onViewCreatedInterstitialResult, sees it as finished
        // without waiting for an ad.
        if (MainConfig.main.homePageInterstitialOn() == false || MainConfig.main.articleBackInterstitialOn() == false) {
            InterstitialManager.getInstance().interstitialStateLiveData.value = InterstitialResult(InterstitialStatus.NO_AD, null, "", "", "")
        }

        // Unified page view lifecycle management — determine what kind of page view this is
        pendingPvReason = PendingPvReason.FETCHING

        when {
            pendingPvReason == PendingPvReason.BG_TO_FG -> {
                // Already handled by BG_TO_FG — reset reason
                pendingPvReason = PendingPvReason.NONE
            }

            else -> {
                // May set isInterstitialActive, which then holds back hero and mini player
                // playback until the interstitial is closed or dismissed.
                loadInterstitial()

                // Read synchronously; Success here means the lobby was kept in the activity-scoped
                // view model from an earlier visit, so the banner is revealed at once.
                val state = mainViewModel.uiState.value
                if (state is HomePageUiState.Success) {
                    // Lobby cached — show sticky banner immediately
                    mainViewModel.stickyBannerRevealed = true

                    // A chosen refresh is deferred until the interstitial flow reports a terminal
                    // status. Removing first keeps a single observer for this view lifecycle, and
                    // because LiveData replays its current value, an already-set NO_AD triggers
                    // the callback right away.
                    if (shouldRefreshLobby()) {
                        // Refresh in the background once the interstitial flow completes
                        returningCount = 1
                        InterstitialManager.getInstance().interstitialStateLiveData
                            .removeObservers(viewLifecycleOwner)
                        InterstitialManager.getInstance().interstitialStateLiveData
                            .observe(viewLifecycleOwner) { result ->
                                onViewCreatedInterstitialResult(result)
                            }
                    } else {
                        // No refresh this time: the return is counted and the banner is re-fetched
                        // from the last stored unit.
                        returningCount++
                        reloadStickyBanner()
                    }
                } else {
                    // First load — will fetchData below
                    isBackgroundRefresh = false
                }

                // Only a first load fetches here; a cached lobby is refreshed through the
                // interstitial observer above, or not at all.
                if (state !is HomePageUiState.Success) {
                    fetchData()
                }
            }
        }

        // Must run before the collectors below start, because the uiState collector touches
        // hpAdapter, which is lateinit and created in init().
        init()
        setSwipeToRefresh()

        // Set before the mini player observer is attached, so a stop status that arrives while the
        // player is still preparing kills it too.
        miniPlayerViewInitializing = true
        onScrollSwitchMiniPlayerViewState()
        binding.ksMiniPlayerView.switchToTextureView()
        // Closing hides the whole mini player group and blocks it until the next session, then
        // reports the engagement.
        binding.closeMiniPlayerButton.setOnClickListener {
            binding.miniPlayerGroup.visibility = View.GONE
            mainViewModel.updateMiniPlayerState(
                MiniStatus.BLOCKED_UNTIL_NEXT_SESSION
            )
            engagementReport(EngagementDetails.x_sticky_player)
        }

        // A volume of 0.0 is treated as muted; each tap flips the icon and player and stores the
        // new mute state in the view model so it survives view recreation.
        binding.soundButton.setOnClickListener {
            if (binding.ksMiniPlayerView.volume == 0.0f) {
                binding.soundButton.setImageResource(R.drawable.sound_on)
                binding.ksMiniPlayerView.unMute(true)
                mainViewModel.updateMiniPlayerSoundState(
                    false
                )
            } else {
                binding.soundButton.setImageResource(R.drawable.sound_off)
                binding.ksMiniPlayerView.mute(true)
                mainViewModel.updateMiniPlayerSoundState(
                    true
                )
            }
        }

        // Reopening from the live button marks the view state as expanded by swipe and sets
        // PLAYING; the miniPlayerState observer then does the expand and playback.
        binding.miniPlayerLiveButton.setOnClickListener {
            engagementReport(EngagementDetails.open_sticky_player)
            mainViewModel.updateMiniPlayerViewState(MiniViewState.EXPANDED_FROM_SWIPE)
            mainViewModel.updateMiniPlayerState(MiniStatus.PLAYING)
        }

        miniPlayerObserver()

        // Set up click listeners on views
        val clickListener = View.OnClickListener { navigateToFullPlayer() }
        // Tapping either the still image or the playing mini player opens the full player.
        binding.miniPlayerLiveImage.setOnClickListener(clickListener)
        binding.ksMiniPlayerView.setOnClickListener(clickListener)

        // Set up gesture detector for swipe left to collapse
        val gestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            // With thresholds of 1 px and 1 px/s almost any horizontal fling qualifies; what
            // matters is that horizontal travel beats vertical travel.
            private val SWIPE_THRESHOLD = 1
            private val SWIPE_VELOCITY_THRESHOLD = 1

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                val diffX = e2.x - e1!!.x
                val diffY = e2.y - e1.y

                // Check for horizontal swipe (swipe left to collapse)
                if (abs(diffX) > abs(diffY) &&
                    abs(diffX) > SWIPE_THRESHOLD &&
                    abs(velocityX) > SWIPE_VELOCITY_THRESHOLD
                ) {
                    // Only a leftward fling collapses: for example diffX -40 and diffY 10
                    // collapses, while diffX +40 falls through and returns false.
                    if (diffX < 0) { // Swipe left
                        engagementReport(EngagementDetails.close_sticky_player)
                        mainViewModel.updateMiniPlayerViewState(
                            MiniViewState.COLLAPSED_BY_SWIPE
                        )
                        return true
                    }
                }
                return false
            }
        })

        // Set touch listener on the player view to detect gestures
        binding.ksMiniPlayerView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // Track ads report state; report the page view once it is ready
        coreViewModel?.coreAdsReportState?.observe(viewLifecycleOwner) { state ->
            if (state.pageViewReady && pendingPvReason != PendingPvReason.NONE) {
                // Only FETCHING asks for a refresh; REFRESH and BG_TO_FG report with shouldRefresh
                // false.
                val shouldRefresh = pendingPvReason == PendingPvReason.FETCHING
                reportIsCommercial = state.numOfAds > 0
                coreViewModel?.reportPv(
                    shouldRefresh,
                    reportIsCommercial,
                    reportIsInterstitial,
                    false,
                )
                pendingPvReason = PendingPvReason.NONE
                reportIsInterstitial = false
            }
        }

        // Collect one-time events from the view model
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs for the whole view lifetime, not only while STARTED, so one-time events are
            // handled by HomePageEventCollector even while the fragment is stopped.
            mainViewModel.events.collect(HomePageEventCollector(this@HomePageFragment))
        }

        // Collect the lobby UI state while the fragment is at least STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted when the fragment starts again,
            // at which point the StateFlow's current value is delivered anew.
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                // UI State
                launch {
                    mainViewModel.uiState.collect { state ->
                        when (state) {
                            is HomePageUiState.Success -> {
                                val result = state

                                // Content is available: show it and stop the refresh spinner.
                                binding.swipeRefreshLayout.isRefreshing = false
                                binding.refresh.isVisible = false

                                // OutBrain and sticky banner are mutually exclusive.
                                if (result.items.any { it is OutbrainItemUi }) {
                                    mainViewModel.stickyBannerRevealed = false
                                    removeStickyBanner()
                                    if (shouldRefreshLobby()) {
                                        returningCount = 1
                                    } else {
                                        returningCount++
                                    }
                                } else {
                                    // Re-evaluate sticky banner on post-fetch results
                                    if (stickyBannerAdReady) {
                                        // A banner that loaded earlier is re-checked against the
                                        // new results; the call itself still waits for the user to
                                        // have scrolled down.
                                        maybeRevealStickyBanner()
                                    }
                                }

                                // Passes whether the placeholder is still showing, the new items
                                // and state, and the first MainItemNewsUi in the list, or null
                                // when there is none.
                                submitHomePageItems(this@HomePageFragment, binding.hpPlaceholder.root.isVisible, result.items, result, result.items.filterIsInstance<MainItemNewsUi>().firstOrNull())
                                // The spinner and retry view were both cleared just above, so in
                                // practice the empty view shows exactly when the list is empty.
                                binding.noDataView.isVisible = result.items.isEmpty() &&
                                        !binding.refresh.isVisible &&
                                        !binding.swipeRefreshLayout.isRefreshing
                            }

                            is HomePageUiState.Error -> {
                                binding.swipeRefreshLayout.isRefreshing = false

                                // With nothing already shown the retry screen appears; if earlier
                                // content is on screen it stays and only the overlays are hidden,
                                // so an error never wipes a visible lobby.
                                if (hpAdapter.itemCount == 0) {
                                    // No data to show → show the error/retry screen
                                    hpAdapter.submitList(emptyList())
                                    binding.noDataView.isVisible = false
                                    binding.refresh.isVisible = true
                                } else {
                                    // Keep list visible, but hide the full-screen retry layout.
                                    binding.refresh.isVisible = false
                                    binding.noDataView.isVisible = false
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the interstitial result observed in onViewCreated.
     * Once the interstitial flow is over, posts a background refresh to the list.
     */
    private fun onViewCreatedInterstitialResult(result: InterstitialResult) {
        // Only terminal interstitial statuses continue; any other status leaves the observer
        // waiting for the next value.
        val status = result.status
        if (status == InterstitialStatus.FAILED ||
            status == InterstitialStatus.CLOSED    ||
            status == InterstitialStatus.TIMEOUT   ||
            status == InterstitialStatus.NO_AD
        ) {
            // Posted so it runs after the current frame; the view may be destroyed before the
            // runnable executes, hence the _binding check.
            binding.recyclerView.post {
                if (_binding == null) return@post

                isBackgroundRefresh = true

                // While an Outbrain widget is on screen the lobby is not re-fetched; only the
                // sticky banner is reloaded.
                if (isOutBrainOnScreen()) {
                    reloadStickyBanner()
                } else {
                    fetchData()
                }
            }
        }
    }

    private fun init() {
        // Shared pool for the nested lists
        viewPool = RecyclerView.RecycledViewPool()

        binding.recyclerView.setRecycledViewPool(viewPool)

        // Initialize layout manager
        mLayoutManager = LinearLayoutManager(context)
        if (mLayoutManager != null) {
            // Prefetching, a fixed size, 20 cached off-screen views and no item animator tune the
            // list for scrolling; without an item animator list updates apply without change
            // animations.
            mLayoutManager!!.isItemPrefetchEnabled = true // Enable prefetching
            binding.recyclerView.layoutManager = mLayoutManager
            binding.recyclerView.isNestedScrollingEnabled = false
            binding.recyclerView.setHasFixedSize(true)

            binding.recyclerView.setItemViewCacheSize(20)

            binding.recyclerView.setItemAnimator(null)
        }

        val bannerAdManager = mainViewModel.bannerAdManager
        val fontZoom = mainViewModel.fontZoom

        // Clicks and nested scroll positions are routed back through these lambdas; nested
        // positions live in the view model keyed by section id and default to 0 for an unseen
        // section.
        hpAdapter = HpAdapter(
            bannerAdManager = bannerAdManager,
            onItemClick = { item ->
                handleHpItemClick(item)
            },
            fontZoom = fontZoom,
            getScrollPosition = { sectionId ->
                mainViewModel.hpScrollPositions[sectionId] ?: 0
            },
            saveScrollPosition = { sectionId, index ->
                mainViewModel.hpScrollPositions[sectionId] = index
            },
            onShortClicked = { item, allItems ->
                onShortClicked(item, allItems)
            },
            onLinkedItemClick = { linkedItem ->
                handleLinkedItemClick(linkedItem)
            },
            onFullScreenVideoClick = { mainItem ->
                onFullScreenVideoClick(mainItem)
            },
            onChatItemClick = { item ->
                val bundle = Bundle()
                bundle.putString("partner", "Message")
                bundle.putLong("messageId", item.messageID)
                onClick(item, bundle)
            },
            onNavigateToChat = { topicId, partner ->
                val bundle = Bundle().apply {
                    // A non-zero goToTopicId sends clickReport's fabricated fallback down the
                    // all-messages branch; the chat item callback above leaves it out, so getInt
                    // returns 0 and the single-message branch is taken.
                    putString("partner", partner)
                    putInt("goToTopicId", topicId)
                }
                onClick(ChatReportItem(), bundle)
            },
            onEmbedLinkClick = { feedItem, clickUrl ->
                handleEmbedLinkClick(feedItem, clickUrl)
            }
        )

        // Create ConcatAdapter to combine header and hpAdapter
        val headerAdapter =
            HomePageHeaderAdapter(
                onHeaderCreated = { headerView ->
                    setHeader(headerView)
                    setLiveButton(headerView, MainConfig.main.header.liveButton != null)
                }
            )
        // The header adapter comes first, so layout position 0 is the header and every hpAdapter
        // index is one less than its layout position.
        val concatAdapter = ConcatAdapter(headerAdapter, hpAdapter)

        // Set the concatenated adapter
        binding.recyclerView.adapter = concatAdapter
        // Runs 200 ms later on the main thread; if the fragment has been detached by then,
        // mainActivity is null and nothing happens.
        Handler(Looper.getMainLooper()).postDelayed({
            mainActivity?.loadTutorial()
        }, 200)

        // Add scroll listener for pagination
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls mark that the user has scrolled, try to reveal the banner,
                // and mute the hero once less than half of it is visible.
                if (dy > 0) { // Scrolling down
                    userHasScrolledDown = true
                    maybeRevealStickyBanner()
                    // Mute the main video once it is mostly scrolled out of view
                    findAttachedMainItemHolder()?.let { mainVH ->
                        if (!isViewSufficientlyVisible(mainVH.itemView)) {
                            mainVH.ksPlayerView.mute(false)
                            mainVH.updateMuteIcon()
                        }
                    }

                }

                // Outbrain Pagination logic
                val lastVisiblePosition = mLayoutManager!!.findLastVisibleItemPosition() - HEADER_ITEM_COUNT
                if (lastVisiblePosition >= (hpAdapter.itemCount - 2) && isOutbrainFooterItemAt(lastVisiblePosition)) {
                    mainViewModel.fetchMoreOutbrainFooterItems()
                }
            }

            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                super.onScrollStateChanged(view, newState)
                Log.i("onScrollStateChanged", "newState = $newState")
                // Once scrolling starts, only the tracked player that is not yet ready is killed
                // and its image restored; a ready player keeps playing through the scroll.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // SCROLLING → stop ONLY if not ready yet
                    findAttachedMainItemHolder()?.let { vh ->
                        // Only kill if it's the SAME player AND NOT READY
                        if (ksPlayerView === vh.ksPlayerView && !vh.ksPlayerView.playerReady) {
                            // Cleared so that when scrolling stops the identity check below fails
                            // and playMainItem prepares the hero again.
                            ksPlayerView = null

                            vh.ksPlayerView.killPlayer(ActionReport.pause, ReasonReport.scroll) {}

                            vh.hideLoader()
                            vh.showImage()
                        }
                    }
                } else {
                    // IDLE → restart if allowed
                    val holder = findAttachedMainItemHolder()
                    val mainItem = hpAdapter.currentList.filterIsInstance<MainItemNewsUi>().firstOrNull()

                    // When scrolling stops, a ready hero simply resumes; otherwise playMainItem is
                    // called unless this same player is already being prepared.
                    if (holder != null && mainItem != null && mainItem.playInTeaser) {
                        // Resume an already prepared player
                        if (holder.ksPlayerView.playerReady) {
                            holder.hideLoader()
                            holder.hideImage()
                            holder.ksPlayerView.play(ActionReport.none, ReasonReport.none)
                        } else {
                            // Only hard-play if we aren't already handling a player instance
                            if (ksPlayerView !== holder.ksPlayerView) {
                                playMainItem(holder, mainItem)
                            }
                        }
                    }

                    // Outbrain Pagination logic
                    val lastVisiblePosition = mLayoutManager!!.findLastVisibleItemPosition() - HEADER_ITEM_COUNT
                    // The idle check is stricter than the one in onScrolled: it fires only when
                    // the very last item is visible, e.g. index 21 with 22 items, and that item is
                    // an Outbrain footer.
                    if (lastVisiblePosition >= (hpAdapter.itemCount - 1)) {
                        val isOutbrainFooter = isOutbrainFooterItemAt(lastVisiblePosition)
                        if (isOutbrainFooter) mainViewModel.fetchMoreOutbrainFooterItems()
                    }
                }
            }
        })

        // Add child attach state listener to handle ViewHolder recycling
        binding.recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            // Only hero holders matter. One attached while the list is idle starts playing at
            // once; one attached mid-scroll shows its image and is started later by the idle
            // branch of onScrollStateChanged.
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = binding.recyclerView.getChildViewHolder(view) as? MainItemNewsVH

                if (holder != null) {
                    val mainItem = hpAdapter.currentList.filterIsInstance<MainItemNewsUi>().firstOrNull()
                    mainItem?.let {
                        // Wait for the scroller to finish before waking the player
                        if (binding.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            playMainItem(holder, it)
                        } else {
                            // If still scrolling, stay safe and just show the image
                            holder.hideLoader()
                            holder.showImage()
                        }
                    }
                }
            }

            // A detached hero's player is killed and the tracked player cleared, so the next
            // attach or idle scroll starts from a fresh prepare.
            override fun onChildViewDetachedFromWindow(view: View) {
                val holder = binding.recyclerView.getChildViewHolder(view) as? MainItemNewsVH
                if (holder != null) {
                    // 1. Kill the player first
                    holder.ksPlayerView.killPlayer(ActionReport.pause, ReasonReport.scroll) {}
                    ksPlayerView = null

                    // 2. Cleanup UI using holder methods
                    holder.hideLoader()
                    holder.showImage()

                    // 3. Cleanup screen
                    view.keepScreenOn = false
                }
            }
        })
    }

    /**
     * Prepares the hero video in the given holder and starts it when ready. It does nothing for
     * items that do not play in the teaser, while an interstitial is active, in
     * picture-in-picture, or while casting.
     */
    private fun playMainItem(holder: MainItemNewsVH, item: MainItemNewsUi) {
        try {
            if (!item.playInTeaser || this.isInterstitialActive) return
            // If mainActivity is null the cast throws; the outer catch turns that into a silent
            // return.
            if ((mainActivity?.application as MyApplication).isPiP) return

            if (CastManager.getSharedInstance(requireContext()).castState.value != PlayerCastState.none) return

            // Keeps the screen on at both window and view level while the hero plays; the detach
            // listener clears the view flag again.
            mainActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            view?.keepScreenOn = true

            // Kill the current player before re-assigning
            ksPlayerView?.killPlayer(ActionReport.pause, ReasonReport.none) {}

            ksPlayerView = holder.ksPlayerView

            // A muted teaser with no ads and no controls; playWhenReady is false so that playback
            // starts only from onPlayerReady, after re-checking the view and interstitial state.
            val playerItem = KsPlayItem().apply {
                image = item.imageUrl
                playerState = PlayerState.teaser
                videoVcmId = item.videoVcmId.toString()
                channelId = item.videoChannelId.toString()
                galleryChannelId = item.videoGalleryChannelId.toString()
                mute = true
                withAds = false
                useController = false
                numberOfViews = 0
                playWhenReady = false
                isCleanMedia = true

                // A null JSON string becomes "{}" and a malformed one becomes an empty object, so
                // prepare always receives a JSONObject.
                domoPlay = try {
                    JSONObject(item.domoPlayJson ?: "{}")
                } catch (e: Exception) {
                    JSONObject()
                }
            }

            holder.showLoader()
            holder.ksPlayerView.prepare(
                playerItem,
                object : PlayerCallback {
                    override fun onInitialized() {}

                    // If the view is gone or an interstitial appeared during preparation the
                    // player is left unplayed; restartHeroAfterInterstitial prepares it again once
                    // the interstitial ends.
                    override fun onPlayerReady() {
                        if (_binding == null || isInterstitialActive) return
                        holder.hideLoader()
                        holder.hideImage()
                        if (!holder.ksPlayerView.isPlaying) {
                            holder.ksPlayerView.play(ActionReport.none, ReasonReport.none)
                        }
                    }

                    override fun onStopWatchingTime() {}

                    // On a player error the loader is hidden and the static image shown again.
                    override fun onError(messageType: Int, showMessage: Boolean) {
                        holder.hideLoader()
                        holder.showImage()
                    }

                    override fun onLog(log: String) {}
                    override fun onProgress(progress: Int) {}
                    override fun onProgress(progress: Long) {}
                    override fun showLoader() {}
                    override fun onCancel() {}
                    override fun onPauseForAds() {}
                    override fun onResumeAfterAds() {}
                    override fun onPlayerFinish(nextEpisodeExists: Boolean) {}
                    override fun onLoop() {}
                    override fun onPosterLoaded() {}
                    override fun onCreditTime() {}
                    override fun onPlayerClick(data: Bundle) {}
                    override fun onControlsVisibilityChange(visibility: Int) {}
                    override fun onContentPlayingChanged(isPlaying: Boolean) {}
                },
                null
            )

        } catch (exception: Exception) {
            // kept silent on purpose
        }
    }

    /**
     * Resets a BG_TO_FG reason because onAppForeground already reported that page view, applies
     * any font zoom change, and brings the mini player back. If the mini player state has no
     * value, the early return also skips resuming the shorts videos.
     */
    override fun onResume() {
        Log.i("LobbyLifeCycle", "onResume")
        super.onResume()
        if (pendingPvReason == PendingPvReason.BG_TO_FG) {
            // Reset BG/FG flag — pageView was sent in onAppForeground
            pendingPvReason = PendingPvReason.NONE
        }
        if (mainViewModel.refreshFontZoom()) {
            hpAdapter.setZoom(mainViewModel.fontZoom)
        }
        val miniPlayerState = mainViewModel.miniPlayerState.value ?: return
        if (miniPlayerState.status == MiniStatus.PLAYING) {
            if (!binding.ksMiniPlayerView.isPlaying && !this.isInterstitialActive) {
                // The state says PLAYING but the player is not, for example after it was killed in
                // the background, so it is prepared again unless an interstitial is showing.
                this.playMiniPlayer(miniPlayerState.miniPlayerData)
            }
        }

        if (miniPlayerState.status == MiniStatus.STOP_AND_RESUME) {
            if (!this.isInterstitialActive) {
                // A player stopped on navigation is moved to READY_TO_START; the miniPlayerState
                // observer then prepares it and shows the group.
                mainViewModel.updateMiniPlayerState(
                    MiniStatus.READY_TO_START
                )
            }
        }

        playShortsVideoOnResume()
    }

    /**
     * Starts the preloaded interstitial when either interstitial flag is on and one is ready.
     * isInterstitialActive is set before createInterstitial so playback guards are already in
     * force when the ad appears.
     */
    private fun loadInterstitial() {
        val articleBackInterstitialOn =
            MainConfig.main.articleBackInterstitialOn()
        val homePageInterstitialOn =
            MainConfig.main.homePageInterstitialOn()

        if ((articleBackInterstitialOn || homePageInterstitialOn) && InterstitialManager.getInstance().hasInterstitialReady()) {
            this.isInterstitialActive = true
            val dfpInterstitial =
                DFP(MainConfig.main.preloadInterstitialIu)
            InterstitialManager.getInstance()
                .createInterstitial(
                    dfpInterstitial,
                    mainActivity as Context?,
                    "",
                    true
                )
            reportIsInterstitial = true
        }
    }

    private fun setSwipeToRefresh() {
        // The spinner is offset from 60 to 220 px with scaling, and pull to refresh is allowed
        // only when the list cannot scroll further up (direction -1), so a pull in mid-list
        // scrolls instead of refreshing.
        binding.swipeRefreshLayout.setRefreshing(false)
        binding.swipeRefreshLayout.setProgressViewOffset(
            true,
            60,
            220
        )
        binding.swipeRefreshLayout.setEnabled(true)
        binding.swipeRefreshLayout.setOnChildScrollUpCallback { _, _ ->
            binding.recyclerView.canScrollVertically(
                -1
            )
        }
        binding.swipeRefreshLayout.setOnRefreshListener { this.refresh() }
    }

    override fun saveScrollPosition(type: RVType, position: Int) {
        // Nested list positions are kept in the view model per RVType so they survive view
        // recreation.
        mainViewModel.saveNestedPos(type, position)
    }

    override fun getScrollPosition(type: RVType) = mainViewModel.getNestedPos(type)

    /**
     * Only children currently attached to the list are checked, so off-screen shorts components
     * are not resumed.
     */
    private fun playShortsVideoOnResume() {
        val childCount = binding.recyclerView.childCount

        for (i in 0 until childCount) {
            val child = binding.recyclerView.getChildAt(i)
            val holder = binding.recyclerView.getChildViewHolder(child)

            if (holder is ShortsComponentVH) {
                holder.resumePlaybackIfVisible()
            }
        }
    }

    override fun onPause() {
        Log.i("LobbyLifeCycle", "onPause")
        super.onPause()
        // Marks the ads state as not done whenever the fragment pauses.
        coreViewModel.updateStateAdsDone(false)
    }

    fun stopShortsNestedVideos(shortsSliderReportType: ShortsSliderReportType) {
        val childCount = binding.recyclerView.childCount

        // 1. Loop through all visible items in the HomePage RecyclerView
        for (i in 0 until childCount) {
            val child = binding.recyclerView.getChildAt(i)
            val holder = binding.recyclerView.getChildViewHolder(child)

            // 2. Check if it's a Shorts Component holder
            if (holder is ShortsComponentVH) {
                // 3. -1 tells the ViewHolder to stop EVERY video in its inner slider
                holder.stopOtherVideos(-1, shortsSliderReportType)
            }
        }
    }

    /**
     * When the app is going to background, the hero is killed by appBgListener with the
     * appBackground reason instead; this path covers stops caused by navigation inside the app.
     */
    override fun onStop() {
        Log.i("LobbyLifeCycle", "onStop")

        // 1. Stop the main item player unless the app went to background
        if (!(requireActivity().application as MyApplication).isBackground) {
            this.ksPlayerView?.killPlayer(ActionReport.pause, ReasonReport.user) {}
        }

        // 2. Stop Shorts Nested Videos
        super.onStop()
        // Runs after super.onStop and for every stop, whether or not the app went to background.
        stopShortsNestedVideos(ShortsSliderReportType.APP_BACKGROUND)
    }

    private fun fetchData() {
        // The reason is set and the page-view flag cleared before the fetch, so the ads state
        // observer waits for a fresh pageViewReady and then reports this page view.
        pendingPvReason = PendingPvReason.REFRESH
        coreViewModel.updateStatePvDone(false)

        mainViewModel.fetchData()
    }

    /**
     * A non-blank click JSON is reported directly with the current page view. Without one, only a
     * ChatReportItem gets a fabricated click; any other item reports nothing.
     */
    private fun clickReport(domoClickJson: String, item: Item?, extras: Bundle) {
        if (!domoClickJson.isBlank()) {
            this.coreViewModel.reportClick(domoClickJson, this.coreViewModel.getDomoPageView())
            return
        }

        // fallback: build fabricated click (no DomoClick for this item)
        if (item is ChatReportItem) {
            mainActivity?.clickFromNavigation = false
            val topicId = extras.getInt("goToTopicId")
            val itemId = extras.getLong("messageId")
            val name = item.getTopicID()

            // A topic id of 0 means a single message. For example with messageId 42,
            // "%MESSAGE_ID%" in the clicked_item_url is replaced with "42" (case-sensitive) and
            // reported with the item id; a non-zero topic id reports the all-messages page.
            if (topicId == 0) {
                // messages
                val pageName = resources.getString(R.string.reporters_chat_topic, name)
                val clickItem = KsCoreManager.getClickItemForFabricatedPage(
                    pageName,
                    resources.getString(R.string.message_open_chat)
                )
                val fabricatedClickItem = clickItem.optString("clicked_item_url")
                val replacedClickedUrl = fabricatedClickItem.replace("%MESSAGE_ID%", itemId.toString(), ignoreCase = false)
                val map: MutableMap<Name, Any> = mutableMapOf()
                map[Name.clicked_item_id] = itemId.toString()
                map[Name.clicked_item_url] = replacedClickedUrl
                this.coreViewModel.reportFabricatedClick(
                    pageName,
                    resources.getString(R.string.message_open_chat),
                    map
                )
            } else {
                // all messages
                val pageName = resources.getString(R.string.reporters_chat_topic, topicId)
                this.coreViewModel.reportFabricatedClick(
                    pageName,
                    resources.getString(R.string.all_messages_chat),
                    emptyMap()
                )
            }
        }
    }

    /**
     * The live button appears only when the header config has a liveButton. Its click resets the
     * mini player, reports the configured click serialized with Gson if there is one, and then
     * routes.
     */
    private fun setLiveButton(headerView: View, isLive: Boolean) {
        val btnLive = headerView.findViewById<ImageButton>(R.id.live)
        if (isLive) {
            btnLive.visibility = View.VISIBLE
            btnLive.setOnClickListener {
                mainViewModel.resetMiniPlayerState()
                val headerOfLiveButton = MainConfig.main.header
                val domoClickDto = headerOfLiveButton.liveButton?.domoClick
                val domoClick = domoClickDto?.let { Gson().toJson(it) }
                if (!domoClick.isNullOrBlank()) {
                    coreViewModel.reportClick(domoClick, coreViewModel.getDomoPageView())
                }
                onLiveButtonClicked()
            }
        } else {
            btnLive.visibility = View.GONE
        }
    }

    private fun onLiveButtonClicked() {
        // 1. Resource Cleanup
        if (this.ksPlayerView != null) {
            Log.d("checkManyKills", "onLiveButtonClicked:")
            // The user reason is used only when the tracked player is currently playing live
            // content.
            val reason = if (isLive()) ReasonReport.user else ReasonReport.none
            this.ksPlayerView!!.killPlayer(ActionReport.pause, reason) {}
        }

        // 2. Prepare Routing Data
        val jsonObject = JSONObject()
        try {
            // These returns exit the whole function from inside the try, so a missing liveButton
            // or playVideoInTeaser means no analytics event and no navigation.
            val liveButton = MainConfig.main.header.liveButton ?: return
            val playVideoInTeaser = liveButton.playVideoInTeaser ?: return

            val videoId = playVideoInTeaser.videoVcmId
            val channelId = playVideoInTeaser.videoChannelId
            val galleryId = playVideoInTeaser.videoGalleryChannelId
            // With no domoPlay this is null, and putting null into a JSONObject removes the key
            // rather than storing a null.
            val domoPlayObject = playVideoInTeaser.domoPlay?.let { JSONObject(it.toString()) }

            // A null isLive counts as false; for example ids 5, 7 and 9 produce
            // videoId=5&channelId=7&galleryChannelId=9&isLive=false.
            jsonObject.put("url", "app://playVideo?url=not&videoId=$videoId&channelId=$channelId&galleryChannelId=$galleryId&isLive=${playVideoInTeaser.isLive == true}")
            jsonObject.put("domoPlay", domoPlayObject)
        } catch (e: JSONException) {
            // On a JSONException the stack trace is printed and navigation still goes ahead with
            // whatever was put before the failure.
            e.printStackTrace()
        }

        FirebaseAnalytics.getInstance(requireContext()).logEvent("News_Live_Button", null)

        // 3. Execution
        val linkItem = LinkItem(jsonObject)
        // Tags the link as coming from the header before routing.
        linkItem.mako_ref_comp = "header"

        RoutingManager.goToNextScreen(linkItem, tabId, mainActivity)
    }

    private fun handleHpItemClick(item: ClickableLobbyItem) {
        // Items without a URL are ignored; the item's dfp and preload flag travel with the teaser.
        val url = item.itemUrl ?: return
        routeToNextScreen(url, item.domoClickJson, item.dfp, item.preload)
    }

    private fun handleEmbedLinkClick(item: EmbedTeaserUi, clickUrl: String) {
        routeToNextScreen(clickUrl, item.domoClickJson)
    }

    /**
     * Reports the click, settles the mini player, builds a teaser and routes. A mini player that
     * is playing or was stopped is set to STOP_AND_RESUME so onResume can restart it on return;
     * otherwise it is blocked, and the observer hides it in both cases.
     */
    private fun routeToNextScreen(
        url: String,
        domoClickJson: String?,
        dfp: DFP? = null,
        preload: Boolean = false
    ) {
        // 1. Analytics
        if (!domoClickJson.isNullOrBlank()) {
            // Always takes the direct-report branch of clickReport, since the JSON is non-blank
            // here.
            clickReport(domoClickJson, null, Bundle())
        }

        // 2. Resource Cleanup (Mini Player)
        val currentMiniStatus = mainViewModel.miniPlayerState.value?.status
        val shouldResumeOnBack = binding.ksMiniPlayerView.isPlaying ||
                currentMiniStatus == MiniStatus.STOP_WATCH_TIME ||
                currentMiniStatus == MiniStatus.STOPPED

        if (shouldResumeOnBack) {
            mainViewModel.updateMiniPlayerState(MiniStatus.STOP_AND_RESUME)
        } else {
            mainViewModel.updateMiniPlayerState(MiniStatus.BLOCKED_FROM_PLAYING)
        }

        // 3. Build Lobby Teaser with Injected Ad Data
        val teaser = LobbyTeaser().apply {
            clickUrl = url
            if (!domoClickJson.isNullOrBlank()) domoClick = domoClickJson
            if (dfp != null) this.dfp = dfp
            showPreload = preload
        }

        // 4. Navigation via Central Manager
        RoutingManager.goToNextScreen(teaser, tabId, mainActivity)
    }

    /**
     * Shows only the app logo in the header, colors the header and status bar from config, and
     * installs insets handling.
     */
    private fun setHeader(headerView: View) {
        observeHomepageHeaderInsets(headerView)

        // 1. Look up the header views
        val channelTitle = headerView.findViewById<TextView>(R.id.channelTitle)
        val backButton = headerView.findViewById<ImageButton>(R.id.back)
        val appLogo = headerView.findViewById<ImageView>(R.id.appLogo)

        // 2. Configure Visibility
        channelTitle.visibility = View.GONE
        backButton.visibility = View.GONE
        appLogo.visibility = View.VISIBLE

        // 3. Read the header config
        val headerConfig = MainConfig.main.header

        // 4. Apply Background Colors
        val backgroundColorStr: String
        // A non-empty color from the service takes precedence over the one from the static config.
        if (headerConfig.backgroundColorFromService.isEmpty()) {
            backgroundColorStr = headerConfig.backgroundColorFromConfig
            headerView.setBackgroundColor(Color.parseColor(backgroundColorStr))
        } else {
            backgroundColorStr = headerConfig.backgroundColorFromService
            headerView.setBackgroundColor(Color.parseColor(backgroundColorStr))
        }

        // Apply Status Bar Color
        if (backgroundColorStr.isEmpty()) {
            // The status bar receives the same color string as the header.
            mainActivity?.window?.statusBarColor = Color.parseColor(backgroundColorStr)
        } else {
            mainActivity?.window?.statusBarColor = Color.parseColor(backgroundColorStr)
        }

        // 5. Apply Logo Bitmap or Fallback Drawable
        val logoBitmap: Bitmap? = headerConfig.mobileLogoImage
        // Falls back to the bundled logo drawable when the config has no bitmap.
        if (logoBitmap != null) {
            appLogo.setImageBitmap(logoBitmap)
        } else {
            appLogo.setImageResource(R.drawable.app_logo_n12)
        }

    }

    private fun observeHomepageHeaderInsets(headerView: View) {
        val defaultHeight = headerView.layoutParams.height
        val defaultTopPadding = headerView.paddingTop
        // The height without the original top padding is captured once, so repeated inset passes
        // do not add up. For example height 200 and padding 20 give 180; a 72 px inset then yields
        // height 252 and top padding 72.
        val baseHeight = defaultHeight - defaultTopPadding

        val baseLeftPadding = headerView.paddingLeft
        val baseRightPadding = headerView.paddingRight
        val baseBottomPadding = headerView.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(headerView) { v, insets ->
            val topInset = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or
                        WindowInsetsCompat.Type.displayCutout()
            ).top

            val targetHeight = baseHeight + topInset

            // Layout params and padding are changed only when they differ, avoiding a relayout on
            // every inset pass.
            if (v.layoutParams.height != targetHeight) {
                v.layoutParams = v.layoutParams.apply {
                    height = targetHeight
                }
            }

            if (v.paddingTop != topInset) {
                v.setPadding(
                    baseLeftPadding,
                    topInset,
                    baseRightPadding,
                    baseBottomPadding
                )
            }

            // Insets are returned unconsumed so the header's children still receive them.
            insets
        }

        // Requests a fresh inset pass so the listener also runs for a header that is already
        // attached.
        ViewCompat.requestApplyInsets(headerView)
    }

    /**
     * Slides the player container and bottom controls off to the left by the full screen width
     * over 300 ms and hides them, then slides the live button in from the left after a 300 ms
     * delay.
     */
    private fun collapseMiniPlayer() {
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // A running expand animation is cancelled below and its end action will not run.
        isMiniPlayerExpanding = false

        // Slide out the container group
        binding.miniPlayerContainer.animate()
            .translationX((-screenWidth).toFloat())
            .setDuration(300)
            .withEndAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation ended
                _binding?.miniPlayerContainer?.visibility = View.GONE
            }
            .start()

        // Slide out the bottom controls
        binding.bottomMiniPlayerControls.animate()
            .translationX((-screenWidth).toFloat())
            .setDuration(300)
            .withEndAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation ended
                _binding?.bottomMiniPlayerControls?.visibility = View.GONE
            }
            .start()

        // Slide the live button in from the left
        binding.miniPlayerLiveButton.translationX = (-screenWidth).toFloat()
        // The button is made visible only when its delayed animation actually starts.
        binding.miniPlayerLiveButton.animate()
            .translationX(0f)
            .setStartDelay(300)
            .setDuration(500)
            .withStartAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation started
                _binding?.miniPlayerLiveButton?.visibility = View.VISIBLE
            }
            .start()
    }

    /**
     * Slides the live button out over 500 ms while the player container and controls slide in from
     * the left after 200 ms, for 700 ms in total.
     */
    private fun expandMiniPlayer() {
        // The flag is cleared when the container's slide-in ends or a collapse starts, so repeated
        // expand calls during the 700 ms animation are ignored.
        if (isMiniPlayerExpanding) return

        // Already expanded and not moving
        if (binding.miniPlayerContainer.visibility == View.VISIBLE && binding.miniPlayerContainer.translationX == 0f) {
            return
        }

        // Only the container's end action clears this flag; the controls' animation ends at the
        // same moment.
        isMiniPlayerExpanding = true
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        // Slide the live button out to the left
        binding.miniPlayerLiveButton.animate()
            .translationX((-screenWidth).toFloat())
            .setDuration(500)
            .withEndAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation ended
                _binding?.miniPlayerLiveButton?.visibility = View.GONE
            }
            .start()

        // Set the start position for ContraintLayout
        binding.miniPlayerContainer.translationX = (-screenWidth).toFloat()
        binding.miniPlayerContainer.animate()
            .setStartDelay(200)
            .translationX(0f)
            .setDuration(500)
            .withStartAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation started
                _binding?.miniPlayerContainer?.visibility = View.VISIBLE
            }
            .withEndAction { isMiniPlayerExpanding = false }
            .start()

        // Set the start position for ContraintLayout
        binding.bottomMiniPlayerControls.translationX = (-screenWidth).toFloat()
        binding.bottomMiniPlayerControls.animate()
            .setStartDelay(200)
            .translationX(0f)
            .setDuration(500)
            .withStartAction {
                // Guard: _binding may be null if onDestroyView() fired before the animation started
                _binding?.bottomMiniPlayerControls?.visibility = View.VISIBLE
            }
            .start()

    }

    private fun onScrollSwitchMiniPlayerViewState() {
        // Accumulates vertical deltas into a running total. For example with a threshold of 500, a
        // total of 520 collapses a collapsible mini player that is PLAYING; scrolling back up
        // lowers the total again.
        binding.recyclerView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->

            val dy = scrollY - oldScrollY
            currentScrollPosition[0] += dy

            val miniPlayerState = mainViewModel.miniPlayerState.value ?: return@setOnScrollChangeListener

            if (currentScrollPosition[0] > miniPlayerState.scrollPosition) {
                if (miniPlayerState.isCollapsibleByScroll && miniPlayerState.status == MiniStatus.PLAYING) {
                     mainViewModel.updateMiniPlayerViewState(MiniViewState.COLLAPSED_BY_SCROLL)
                }
            }
        }
    }

    /**
     * Prepares and autoplays the mini player from the given data, muted, with no ads and no
     * controls. The outer catch swallows any failure from the checks or from prepare.
     */
    private fun playMiniPlayer(miniPlayerData: MiniPlayerData) {
        try {
            // Skip playback in picture-in-picture mode or while casting
            if ((mainActivity?.application as? MyApplication)?.isPiP == false) {
                if (CastManager.getSharedInstance(requireContext()).castState.value == PlayerCastState.none) {
                    mainActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    view?.keepScreenOn = true

                    val item = KsPlayItem().apply {
                        playerState = PlayerState.mini
                        mute = true
                        withAds = false
                        useController = false
                        videoVcmId = miniPlayerData.playVideoInTeaser.videoVcmId
                        channelId = miniPlayerData.playVideoInTeaser.videoChannelId
                        galleryChannelId = miniPlayerData.playVideoInTeaser.videoGalleryChannelId
                        numberOfViews = 0
                        // Unlike the hero, the mini player starts as soon as it is ready;
                        // onPlayerReady still calls play if it is not already playing.
                        playWhenReady = true
                        domoPlay = miniPlayerData.playVideoInTeaser.domoPlayJson
                        isCleanMedia = true
                    }

                    binding.ksMiniPlayerView.prepare(
                        item,
                        object : PlayerCallback {
                            override fun onInitialized() {
                                Log.i("Lobby player", "onInitialized")
                            }

                            override fun onPlayerReady() {
                                // Cleared before the binding check, so even a ready callback that
                                // arrives after the view is gone ends the initializing phase.
                                miniPlayerViewInitializing = false
                                // Guard: _binding may be null if binding was released before player initialization callback
                                _binding?.let { b ->
                                    b.soundButton.isClickable = true
                                    // A player prepared from READY_TO_START moves the shared state
                                    // to PLAYING here, which the observer then applies to the view
                                    // state.
                                    if (mainViewModel.miniPlayerState.value?.status == MiniStatus.READY_TO_START) {
                                        mainViewModel.updateMiniPlayerState(MiniStatus.PLAYING)
                                    }
                                    if (!b.ksMiniPlayerView.isPlaying) {
                                        b.ksMiniPlayerView.play(ActionReport.none, ReasonReport.none)
                                    }
                                    mainViewModel.miniPlayerState.value?.let {
                                        setMiniPlayerMuteButtonState(it.isMute)
                                    }
                                }
                            }

                            override fun onStopWatchingTime() {
                                // The observer reacts to STOP_WATCH_TIME by killing the mini
                                // player.
                                mainViewModel.updateMiniPlayerState(MiniStatus.STOP_WATCH_TIME)
                            }

                            override fun onError(i: Int, showMessage: Boolean) {
                                // A failed mini player hides the whole group.
                                _binding?.miniPlayerGroup?.visibility = View.GONE
                            }

                            override fun onLog(message: String) {}
                            override fun onProgress(progress: Int) {}
                            override fun onProgress(contentProgress: Long) {}
                            override fun showLoader() {}
                            override fun onCancel() {}
                            override fun onPauseForAds() {}
                            override fun onResumeAfterAds() {}
                            override fun onPlayerFinish(showRelated: Boolean) {}
                            override fun onLoop() {}
                            override fun onPosterLoaded() {}
                            override fun onCreditTime() {}
                            override fun onPlayerClick(bundle: Bundle) {}
                            override fun onControlsVisibilityChange(visibility: Int) {}
                            override fun onContentPlayingChanged(isPlaying: Boolean) {}
                        }, null
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Pull-to-refresh: resets the banner reveal and scroll gate, resets the mini player and kills
     * the hero before fetching again.
     */
    private fun refresh() {
        mainViewModel.stickyBannerRevealed = false
        userHasScrolledDown = false
        restartHeroAfterRefresh = true
        mainViewModel.resetMiniPlayerState()

        // Children are recycled when they detach, so stale holders go back to the pool after the
        // refreshed list is laid out.
        mLayoutManager!!.recycleChildrenOnDetach = true

        if (this.ksPlayerView != null) {
            Log.d("checkManyKills", "refresh:")
            // A live hero is reported as stopped by scroll, anything else with no reason.
            val reason = if (isLive()) ReasonReport.scroll else ReasonReport.none
            this.ksPlayerView!!.killPlayer(ActionReport.pause, reason) {}
        }

        pendingPvReason = PendingPvReason.REFRESH
        fetchData()
    }

    /**
     * Drives the mini player view from the shared state: each status decides whether to prepare,
     * play, kill, hide or animate. Observing with viewLifecycleOwner ties the observer to this
     * view.
     */
    private fun miniPlayerObserver() {
        mainViewModel.miniPlayerState.observe(viewLifecycleOwner) { miniState ->
            when (miniState.status) {
                MiniStatus.UNKNOWN -> {
                    // UNKNOWN disables the sound button and kills a playing player without showing
                    // anything.
                    binding.soundButton.isClickable = false
                    if (binding.ksMiniPlayerView.isPlaying) {
                        binding.ksMiniPlayerView.killPlayer(ActionReport.none, ReasonReport.none) {}
                    }
                }

                MiniStatus.READY_TO_START -> {
                    // READY_TO_START prepares the player and shows the group in the stored view
                    // state; onPlayerReady then moves the status to PLAYING.
                    binding.ksMiniPlayerView.resetKeyStroke()
                    playMiniPlayer(miniState.miniPlayerData)
                    setMiniPlayerMuteButtonState(miniState.isMute)

                    binding.miniPlayerGroup.visibility = View.VISIBLE

                    when (miniState.viewState) {
                        MiniViewState.EXPANDED_FROM_SWIPE,MiniViewState.EXPANDED_DEFAULT -> expandMiniPlayer()
                        MiniViewState.COLLAPSED_BY_SWIPE ,MiniViewState.COLLAPSED_BY_SCROLL -> collapseMiniPlayer()
                        else -> {}
                    }
                }

                MiniStatus.PLAYING -> {
                    setMiniPlayerMuteButtonState(miniState.isMute)

                    // Guard: do not call play() while an interstitial is active.
                    if (!binding.ksMiniPlayerView.isPlaying && !this.isInterstitialActive) {
                        binding.ksMiniPlayerView.resetKeyStroke()
                        playMiniPlayer(miniState.miniPlayerData)
                    }

                    // A player collapsed by scroll stays collapsed only while muted.
                    when (miniState.viewState) {
                        MiniViewState.EXPANDED_FROM_SWIPE -> expandMiniPlayer()
                        MiniViewState.COLLAPSED_BY_SWIPE -> collapseMiniPlayer()
                        // A player collapsed by scroll stays collapsed only while muted; with
                        // sound on it expands again.
                        MiniViewState.COLLAPSED_BY_SCROLL -> {
                            if (miniState.isMute == MiniSound.MUTE) {
                                collapseMiniPlayer()
                            } else {
                                expandMiniPlayer()
                            }
                        }
                        else -> expandMiniPlayer()
                    }
                }


                MiniStatus.STOPPED -> {
                    // STOPPED collapses a swiped player and a muted one collapsed by scroll, then
                    // kills a playing player, using the scroll reason when the collapse came from
                    // scrolling and the user reason otherwise.
                    if (miniState.viewState == MiniViewState.COLLAPSED_BY_SWIPE) {
                        collapseMiniPlayer()
                    } else if (miniState.viewState == MiniViewState.COLLAPSED_BY_SCROLL
                        && miniState.isMute == MiniSound.MUTE) {
                        collapseMiniPlayer()
                    }
                    binding.soundButton.isClickable = false
                    if (binding.ksMiniPlayerView.isPlaying) {
                        // we stopped the mini player because the user scrolled
                        if (miniState.viewState == MiniViewState.COLLAPSED_BY_SCROLL) {
                            binding.ksMiniPlayerView.killPlayer(
                                ActionReport.pause,
                                ReasonReport.scroll
                            ) {}
                            // Returns from the observer lambda only, after the scroll-reason kill,
                            // so the user-reason kill below is skipped.
                            return@observe
                        }

                        binding.ksMiniPlayerView.killPlayer(ActionReport.pause, ReasonReport.user) {}
                    }
                }

                // These statuses kill a playing or still-preparing player and hide both the player
                // group and the live button.
                MiniStatus.STOP_AND_RESUME, MiniStatus.BLOCKED_FROM_PLAYING, MiniStatus.NOT_AVAILABLE->{
                    try {
                        binding.soundButton.isClickable = false
                        if (binding.ksMiniPlayerView.isPlaying || miniPlayerViewInitializing) {
                            binding.ksMiniPlayerView.killPlayer(ActionReport.pause, ReasonReport.user) {}
                        }
                        binding.miniPlayerGroup.visibility = View.GONE
                        binding.miniPlayerLiveButton.visibility = View.GONE

                    } catch (e: Exception) {  }
                }
                // Same teardown as above but reported with no action or reason, and the sound
                // button is left as it was.
                MiniStatus.BLOCKED_UNTIL_NEXT_SESSION -> {
                    try {
                        if (binding.ksMiniPlayerView.isPlaying || miniPlayerViewInitializing) {
                            binding.ksMiniPlayerView.killPlayer(ActionReport.none, ReasonReport.none) {}
                        }
                        binding.miniPlayerGroup.visibility = View.GONE
                        binding.miniPlayerLiveButton.visibility = View.GONE

                    } catch (e: Exception) {  }
                }

                MiniStatus.STOP_WATCH_TIME -> {
                    binding.soundButton.isClickable = false
                    // Killed unconditionally once the watch-time limit is reached, with no action
                    // or reason.
                    binding.ksMiniPlayerView.killPlayer(
                        ActionReport.none,
                        ReasonReport.none
                    ) {}
                }

                else -> {}
            }
        }
    }

    /**
     * Keeps the icon and the player's mute state in step with the stored sound state.
     */
    private fun setMiniPlayerMuteButtonState(soundState: MiniSound) {
        if (soundState == MiniSound.MUTE) {
            binding.soundButton.setImageResource(R.drawable.sound_off)
            binding.ksMiniPlayerView.mute(false)
        } else {
            binding.soundButton.setImageResource(R.drawable.sound_on)
            binding.ksMiniPlayerView.unMute(false)
        }
    }

    /**
     * Replaces any existing banner with a new AdView and starts loading it; the banner stays
     * hidden until onAdLoaded and maybeRevealStickyBanner reveal it. Does nothing once the
     * fragment is no longer added.
     */
    internal fun fetchStickyBanner(dfp: DFP) {
        if (!isAdded) return
        if (adView != null && adView!!.childCount != 0) {
            adView!!.removeAllViews()
        }
        // The old view is detached from the container and destroyed before the new one is created,
        // so only one banner view is ever in the container.
        adView?.let {
            binding.stickyBannerContainer.removeView(it)
            it.destroy()
        }
        this.stickyBannerAdReady = false

        binding.stickyBannerContainer.visibility = View.GONE
        binding.hpAdContainer.visibility = View.GONE
        // The containers are hidden and the upcoming-ad state updated before the new request goes
        // out.
        this.coreViewModel.updateStateUpcomingAd()

        // Create AdView first, before any callbacks can fire
        adView = AdView(requireContext())

        // The unit path gets the "appBannerAdUnit" param appended.
        val iu = dfp.iu + MainConfig.main
            .getCurrentParam("appBannerAdUnit")
        // Fluid first, then the fixed sizes that fit the screen width; see getSupportedAdSizes.
        val adSizes = getSupportedAdSizes(requireContext())
        // A new random ad_id targeting value is generated for every request.
        val customIdValue = UUID.randomUUID().toString()

        val stickyBuilder = BannerAdRequest.Builder(iu, adSizes)
            .putCustomTargeting("ad_id", customIdValue)
        Utils.setDfpCustParams(stickyBuilder, dfp)

        // Marks the page as commercial as soon as a banner is requested.
        reportIsCommercial = true
        // Uses the segment after the last '/' of the unit path as the name; the !! expects that
        // lookup to return a value.
        val dfpName = Utils.getLastSubstringAfterChar(iu, '/')
        val fabricatedAdType = KsCoreManager.getFabricatedAdType(dfpName!!)

        // Captured before loading so callbacks launch on the view's scope, which runs on the main
        // thread and is cancelled when the view is destroyed.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        adView!!.loadAd(
            stickyBuilder.build(),
            object : AdLoadCallback<BannerAd> {
                override fun onAdLoaded(ad: BannerAd) {
                    // Ad callbacks may arrive off the main thread
                    lifecycleScope.launch {
                        if (_binding == null) return@launch
                        // The banner container is shown, but the ad container stays hidden until
                        // maybeRevealStickyBanner lets it appear.
                        stickyBannerAdReady = true
                        binding.stickyBannerContainer.visibility = View.VISIBLE
                        maybeRevealStickyBanner()
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    lifecycleScope.launch {
                        if (_binding == null) return@launch
                        // A failed load clears the ready flag and empties and hides the banner
                        // container.
                        stickyBannerAdReady = false
                        removeStickyBanner()
                    }
                }
            }
        )
        if (adView != null) {
            // Added to the container right after the request is made, so the view is in place
            // whenever the load finishes.
            binding.stickyBannerContainer.addView(adView as View?)
        }
    }

    /**
     * Re-fetches the sticky banner with the last known DFP params from the view model,
     * only for the root home page (no deep link) and when the sticky banner is enabled.
     */
    private fun reloadStickyBanner() {
        if (!MainConfig.main.isStickyBannerEnabled) return
        if (deepLink!!.isEmpty()) {
            // Does nothing until the view model has stored a sticky banner unit.
            mainViewModel.lastStickyDfp?.let { fetchStickyBanner(it) }
        }
    }

    /** Reveals the sticky banner once its ad is ready and the user has scrolled down. */
    internal fun maybeRevealStickyBanner() {
        val container = binding.hpAdContainer

        // Ad must be ready and added to the container before we can reveal it
        if (!stickyBannerAdReady || adView == null) return

        // An already visible container is left alone, so repeated calls from scrolling are cheap.
        if (container.visibility == View.VISIBLE) return   // Already revealed

        // Already revealed earlier — immediate, no slide
        if (mainViewModel.stickyBannerRevealed) {
            container.translationY = 0f
            container.visibility = View.VISIBLE
            return
        }

        // Require the user to have scrolled down first
        if (!userHasScrolledDown) return

        // Reveal for the first time
        mainViewModel.stickyBannerRevealed = true
        container.visibility = View.VISIBLE

        // Slide in from the bottom once the container has been laid out
        container.doOnLayout {
            container.translationY = container.height.toFloat()
            container.animate()
                .translationY(0f)
                .setDuration(700)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    /**
     * Returns [AdSize.FLUID] first, followed by the fixed 50dp-high sizes
     * that fit the current screen width.
     */
    private fun getSupportedAdSizes(context: Context): List<AdSize> {
        // Calculate which sizes physically fit the current screen
        val displayMetrics = context.resources.displayMetrics
        // For example 1080 px at density 2.625 is 411 dp, so 320, 360, 375 and 390 fit while 412
        // and larger are left out.
        val screenWidthDp = (displayMetrics.widthPixels / displayMetrics.density).toInt()

        // The sizes we are allowed to use
        val allowedSizes = listOf(
            AdSize(320, 50),
            AdSize(360, 50), AdSize(375, 50), AdSize(390, 50),
            AdSize(412, 50), AdSize(414, 50), AdSize(417, 50), AdSize(430, 50)
        )

        // Filter only those that fit the current width
        val fitAdSizes = allowedSizes.filter { it.width <= screenWidthDp }

        return listOf(AdSize.FLUID) + fitAdSizes
    }

    /**
     * Smoothly scrolls back to layout position 0, the header, snapping it to the top; nothing
     * happens before init() has created the layout manager.
     */
    override fun scrollTop() {
        super.scrollTop()
        if (mLayoutManager != null) {
            val context = binding.recyclerView.context
            val linearSmoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            linearSmoothScroller.targetPosition = 0 // Scroll to the first item
            mLayoutManager!!.startSmoothScroll(linearSmoothScroller)
        }
    }

    /**
     * Both the close and dismiss paths clear the flag and then restart the hero and the mini
     * player; only this one also calls the superclass.
     */
    override fun onInterstitialAdClosed() {
        super.onInterstitialAdClosed()
        this.isInterstitialActive = false
        restartHeroAfterInterstitial()
        resumeMiniPlayerIfWaiting()
    }

    override fun onInterstitialDismissed() {
        this.isInterstitialActive = false
        restartHeroAfterInterstitial()
        resumeMiniPlayerIfWaiting()
    }

    /**
     * Restarts only when the first main item plays in the teaser; playMainItem checks the
     * remaining conditions.
     */
    private fun restartHeroAfterInterstitial() {
        val mainItem = hpAdapter.currentList.filterIsInstance<MainItemNewsUi>().firstOrNull() ?: return
        if (!mainItem.playInTeaser) return

        playAttachedHero()
    }

    /**
     * Needs both a main item in the list and an attached hero holder; used after the interstitial
     * ends and after return from background.
     */
    fun playAttachedHero() {
        hpAdapter.currentList.filterIsInstance<MainItemNewsUi>().firstOrNull()?.let { mainItem ->
            findAttachedMainItemHolder()?.let { holder ->
                playMainItem(holder, mainItem)
            }
        }
    }

    /**
     * Scans the attached children, header and partly visible rows included, and returns the first
     * hero holder. Returns null before init() or when no hero is attached.
     */
    fun findAttachedMainItemHolder(): MainItemNewsVH? {
        val layoutManager = mLayoutManager ?: return null

        // Search the attached view holders rather than by adapter position.
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val holder = binding.recyclerView.getChildViewHolder(child) as? MainItemNewsVH
            if (holder != null) return holder
        }

        return null
    }

    /**
     * Returns false for an unmeasured view or one whose visible rect is empty. For example height
     * 400 with 150 px visible gives 0.375, below 0.5, so the caller mutes the hero.
     */
    private fun isViewSufficientlyVisible(view: View, thresholdFraction: Float = 0.5f): Boolean {
        val height = view.height
        if (height == 0) return false

        val visibleRect = Rect()
        if (!view.getGlobalVisibleRect(visibleRect)) return false

        val visibleHeight = visibleRect.height().toFloat()
        return (visibleHeight / height) >= thresholdFraction
    }

    /**
     * After an interstitial, UNKNOWN and STOP_AND_RESUME go through READY_TO_START so the observer
     * prepares the player, while PLAYING is prepared directly when not actually playing.
     */
    private fun resumeMiniPlayerIfWaiting() {
        val miniState = mainViewModel.miniPlayerState.value ?: return

        when (miniState.status) {
            MiniStatus.UNKNOWN -> {
                mainViewModel.updateMiniPlayerState(MiniStatus.READY_TO_START)
            }

            MiniStatus.PLAYING -> {
                if (!binding.ksMiniPlayerView.isPlaying) {
                    playMiniPlayer(miniState.miniPlayerData)
                }
            }

            MiniStatus.STOP_AND_RESUME -> {
                mainViewModel.updateMiniPlayerState(MiniStatus.READY_TO_START)
            }

            else -> return
        }
    }

    /**
     * A refresh is never chosen while Outbrain is visible or before returningCount reaches
     * "returningRate". Beyond that it depends on the user's stored percentage number against
     * refreshPercent × 10.
     */
    private fun shouldRefreshLobby(): Boolean {
        if (isOutBrainOnScreen() || MainConfig.main
                .getCurrentIntParam("returningRate") > returningCount
        ) {
            return false
        }

        var userPercentNumberStr = ""
        try {
            userPercentNumberStr = Utils.getStringFromPreferences(
                requireContext(),
                requireContext().resources.getString(R.string.userPercentNumber)
            )
        } catch (e: Resources.NotFoundException) {
            // A missing resource counts as 0, which passes the check below whenever refreshPercent
            // is positive.
            userPercentNumberStr = "0"
        }
        Log.d("listAdapter", "user percent string = $userPercentNumberStr")
        // An empty or unparseable stored value becomes -1, which never refreshes.
        val userPercentNumber = if (userPercentNumberStr.isNotEmpty())
            try {
                userPercentNumberStr.toInt()
            } catch (e: Exception) {
                -1 // Default value if parsing fails
            }
        else -1 // Default value for undefined user percentage
        Log.d(
            "listAdapter",
            "user percent number = " + userPercentNumber + " and config percentage = " + (MainConfig
                .main.getCurrentIntParam("refreshPercent") * 10)
        )
        // For example refreshPercent 3 gives a threshold of 30: a user number of 17 refreshes and
        // 45 does not.
        if (userPercentNumber >= 0 &&
            userPercentNumber < MainConfig.main
                .getCurrentIntParam("refreshPercent") * 10
        ) {
            Log.d("listAdapter", "HP refreshed")
            return true
        }
        return false
    }

    /**
     * Checks the visible layout range, the header included, for either Outbrain holder type.
     * Returns false when the view is gone, nothing is attached, there is no layout manager, or the
     * range is unknown.
     */
    fun isOutBrainOnScreen(): Boolean {
        val b = _binding ?: return false
        // If no children are attached, nothing is on screen
        if (b.recyclerView.childCount == 0) return false

        val lm = mLayoutManager ?: return false
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()

        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) return false

        for (pos in first..last) {
            val holder = b.recyclerView.findViewHolderForLayoutPosition(pos)
            if (holder is OutbrainBigItemVH || holder is OutbrainSmallItemVH) {
                return true // Early exit immediately upon finding an Outbrain widget
            }
        }

        return false
    }

    private fun isOutbrainFooterItemAt(position: Int): Boolean {
        // The position is an hpAdapter index with the header already subtracted; getOrNull also
        // turns an out-of-range index, such as -1 when only the header is visible, into false.
        val outbrain = hpAdapter.currentList.getOrNull(position) as? OutbrainItemUi ?: return false
        return outbrain.isFooter
    }

    /**
     * Restarts the hero after the next layout pass unless casting, and refetches the lobby at
     * once, which marks a REFRESH page view as pending.
     */
    fun returnFromFullVideoPlayer() {
        binding.recyclerView.post {
            if (CastManager.getSharedInstance(requireContext()).castState.value == PlayerCastState.none) {
                hpAdapter.currentList.filterIsInstance<MainItemNewsUi>().firstOrNull()?.let { mainItem ->
                    findAttachedMainItemHolder()?.let { holder ->
                        playMainItem(holder, mainItem)
                    }
                }
            }
        }
        fetchData()
    }

    fun isLive(): Boolean {
        // False when no hero is tracked; true only when it is both playing and live.
        return ksPlayerView?.let { it.isPlaying && it.isLive } ?: false
    }

    /**
     * Empties and hides the banner container but keeps the AdView instance and the ready flag; the
     * ad container's visibility is untouched.
     */
    fun removeStickyBanner() {
        if (adView != null && adView!!.childCount > 0) {
            adView!!.removeAllViews()
        }
        binding.stickyBannerContainer.visibility = View.GONE
    }

    /**
     * Sends an "interaction" engagement event named after the enum constant; any failure is
     * swallowed.
     */
    private fun engagementReport(engagementDetails: EngagementDetails) {
        try {
            val obj = JSONObject()
            obj.put("engagement_type", "interaction")
            obj.put("engagement_details", engagementDetails.name)

            coreViewModel.genericReport(EventType.engagement, obj)
        } catch (_: Exception) {
        }
    }

    /**
     * Handles app background and foreground for the hero and mini player; registered in
     * onViewCreated and removed in onDestroyView.
     */
    private val appBgListener = object : OnAppBackgroundListener {
        override fun onAppBackground() {
            wentBackground = true
            // Show the main item image while the app is in background
            findAttachedMainItemHolder()?.let { holder ->
                holder.showImage()
            }
            // The hero is killed here with the appBackground reason, which is why onStop skips it
            // while the app is in background.
            ksPlayerView?.let { player ->
                player.killPlayer(ActionReport.pause, ReasonReport.appBackground) {}
            }
            // Kill mini player
            binding.ksMiniPlayerView.killPlayer(ActionReport.pause, ReasonReport.appBackground) {}
        }

        // Only a real trip to background counts: the reason is set so onResume clears it, and a
        // page view is reported here when no deep-link URL is pending and the ads state exists.
        override fun onAppForeground() {
            if (wentBackground) {
                pendingPvReason = PendingPvReason.BG_TO_FG

                val urlEmpty = DeepLinkManager.isUrlEmpty()
                if (coreViewModel != null && urlEmpty && coreViewModel.coreAdsReportState.value != null) {
                    coreViewModel.reportPv(false, false, false, false)
                }

                // Restart the main item video
                ksPlayerView = null
                // The tracked player is cleared first so playMainItem does not kill the already
                // killed player again before preparing a new one.
                playAttachedHero()
            }
            // Cleared on every foreground call, so a second foreground without a background in
            // between does nothing.
            wentBackground = false
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    }

    override fun onClick(item: Item, extras: Bundle) {
        // Only chat items are handled; other item types return without reporting or routing.
        if (item !is ChatReportItem) return
        if (!item.clickUrl.isNullOrBlank()) {
            // For a chat item with a URL the banner is removed and a playing or watch-time-stopped
            // mini player is set to resume on return, while any other is blocked.
            removeStickyBanner()
            if (!binding.ksMiniPlayerView.isPlaying) {
                if (mainViewModel.miniPlayerState.value?.status != MiniStatus.STOP_WATCH_TIME) {
                    mainViewModel.updateMiniPlayerState(MiniStatus.BLOCKED_FROM_PLAYING)
                } else {
                    mainViewModel.updateMiniPlayerState(MiniStatus.STOP_AND_RESUME)
                }
            } else {
                mainViewModel.updateMiniPlayerState(MiniStatus.STOP_AND_RESUME)
            }
        }

        val domoClickJson = item.domoClick
        // Reported before the URL is overwritten below; the extras decide the fabricated fallback
        // branch.
        clickReport(domoClickJson, item, extras)

        // For example messageID 42 makes the click URL "messageId=42" before routing.
        item.clickUrl = "messageId=" + item.messageID
        RoutingManager.goToNextScreen(item, tabId, extras, mainActivity)
    }

    /**
     * Opens the shorts feed with the tapped short and its siblings. Navigation happens first, then
     * the mini player state is set and the shorts and hero players are stopped.
     */
    override fun onShortClicked(item: ShortUiItem, allItems: List<ShortUiItem>) {
        // 1. UI & Cleanup operations
        MainConfig.main.header.headerPosition = HeaderVisibility.INVISIBLE
        mainActivity?.bottomNavigationView?.setDarkNavState(0)
        mainActivity?.switchNavigationBarColor(false)

        // 2. Data preparation
        val allShortsFeedItems = mainViewModel.getShortsFeedItems(item, allItems)
        val allShortsFeedItemsString = mainViewModel.getComponentFeedItemsString(allShortsFeedItems)

        // 3. Navigation Logic
        val feedBundle = Bundle().apply {
            putString("feedUrl", item.feedUrl)
            putInt("id", 0)
            putString("feedItems", allShortsFeedItemsString)
            putString("defaultAuthorLogo", item.defaultAuthorLogo)
        }

        // The feed receives the feed URL, id 0, the serialized list of items and the default
        // author logo.
        NavHostFragment.findNavController(this).navigate(R.id.feedFromHpFragment, feedBundle)

        // Expects the mini player state to have a value. A mini player that is playing or was
        // stopped resumes on return; one that is neither is blocked.
        if (mainViewModel.miniPlayerState.value!!.status != MiniStatus.STOP_WATCH_TIME
            && mainViewModel.miniPlayerState.value!!.status != MiniStatus.STOPPED &&
            !binding.ksMiniPlayerView.isPlaying
        ) {
            mainViewModel.updateMiniPlayerState(MiniStatus.BLOCKED_FROM_PLAYING)
        } else {
            mainViewModel.updateMiniPlayerState(MiniStatus.STOP_AND_RESUME)
        }

        // Resource Cleanup
        stopShortsNestedVideos(ShortsSliderReportType.ITEM_CLICKED)
        if (this.ksPlayerView != null) {
            val reason = if (isLive()) ReasonReport.user else ReasonReport.none
            this.ksPlayerView!!.killPlayer(ActionReport.pause, reason) {}
        }
    }

    /**
     * Linked item clicks arrive through the onLinkedItemClick lambda given to HpAdapter and are
     * handled by handleLinkedItemClick.
     */
    override fun onLinkedItemClick(url: String) {}

    /**
     * Unlike routeToNextScreen, this path leaves the mini player state unchanged; it only removes
     * the banner, reports the click and routes.
     */
    private fun handleLinkedItemClick(item: LinkedItemUi) {
        val url = item.itemUrl ?: return
        removeStickyBanner()

        val domoClick = item.domoClickJson
        if (!domoClick.isNullOrBlank()) {
            clickReport(domoClick, null, Bundle())
        }

        val teaser = LobbyTeaser()
        teaser.setClickUrl(url)
        if (!domoClick.isNullOrBlank()) {
            teaser.domoClick = domoClick
        }
        RoutingManager.goToNextScreen(teaser, tabId, mainActivity)
    }

    /**
     * Kills the hero, with the user reason only when it is playing live, and routes to the full
     * player. Unlike the live button, no domoPlay is attached.
     */
    private fun onFullScreenVideoClick(item: MainItemNewsUi) {
        val player = ksPlayerView
        if (player != null) {
            val reason = if (player.isPlaying && player.isLive) ReasonReport.user else ReasonReport.none
            player.killPlayer(ActionReport.pause, reason) {}
        }

        val stringBuilder = "app://playVideo?url=not&videoId=${item.videoVcmId}" +
                "&channelId=${item.videoChannelId}&galleryChannelId=${item.videoGalleryChannelId}"

        val json = JSONObject()
        json.put("url", stringBuilder)
        val linkItem = LinkItem(json)
        // Tags the link as coming from the video slider before routing.
        linkItem.mako_ref_comp = "slider_Video"

        RoutingManager.goToNextScreen(linkItem, tabId, mainActivity)
    }

    /**
     * Builds a playVideo link from the mini player data, reports its click, routes, and then
     * resets the mini player state.
     */
    private fun navigateToFullPlayer(){
        val jsonObject = JSONObject()
        try {
            val stringBuilder = ("app://playVideo?url=not&videoId="
                    + MiniPlayerManager.getMiniPlayerData().playVideoInTeaser.videoVcmId
                    + "&channelId=" + MiniPlayerManager.getMiniPlayerData().playVideoInTeaser.videoChannelId
                    + "&galleryChannelId=" + MiniPlayerManager.getMiniPlayerData().playVideoInTeaser.videoGalleryChannelId)
            jsonObject.put("url", stringBuilder)
        } catch (ignored: JSONException) { }

        val linkItem = LinkItem(jsonObject)

        if (mainViewModel.miniPlayerState.value != null){
            coreViewModel.reportClick(
                mainViewModel.miniPlayerState.value!!.miniPlayerData.domoClick.toString(),
                coreViewModel.getDomoPageView()
            )
        }

        RoutingManager.goToNextScreen(linkItem, tabId, mainActivity)
        // Reset after routing so the mini player starts over on return.
        mainViewModel.resetMiniPlayerState()
    }

    override fun onListRefreshed() {}
    override fun onPlayVideo(lobbyTeaser: LobbyTeaser, ksPlayerView: KsPlayerView?, imageView: ImageView) {}
    override fun onPauseVideo(lobbyTeaser: LobbyTeaser?, ksPlayerView: KsPlayerView?, imageView: ImageView) {}
    override fun enableVerticleScroll(canScroll: Boolean) {}
    override fun readMore(position: Int) {}
    /**
     * Unregisters the background listener, releases embedded web views if the adapter was ever
     * created, detaches banners and kills a playing or preparing mini player, all before the
     * binding is dropped and the superclass runs.
     */
    override fun onDestroyView() {
        Log.i("LobbyLifeCycle", "onDestroyView")
        KsApplication.removeOnAppBackgroundListener(appBgListener)
        // The check avoids touching the lateinit adapter when init() never ran.
        if (::hpAdapter.isInitialized) {
            hpAdapter.releaseEmbedWebViews()
        }
        mainViewModel.bannerAdManager.detachAll()

        if (binding.ksMiniPlayerView.isPlaying || miniPlayerViewInitializing) {
            binding.ksMiniPlayerView.killPlayer(ActionReport.none, ReasonReport.none) {}
        }

        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "HomePageFragment"
        /**
         * Layout positions minus this give hpAdapter indices, matching the single header placed
         * ahead of the list in the ConcatAdapter.
         */
        private const val HEADER_ITEM_COUNT = 1

        @JvmStatic
        var viewPool: RecyclerView.RecycledViewPool? = null
            private set
    }
}
