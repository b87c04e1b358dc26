/*
 * Holds the home page screen state. fetchData loads the feed and a first-report item from
 * MainRepository at the same time, maps them into a HomePageUiState flow, starts banner ad loading
 * and emits one-shot HomePageEvents. It then asks OutBrainData for widget items and splices them
 * into the item list. A separate LiveData runs the mini player as a small state machine driven by
 * status, sound and view-state updates, gated by a stored preference. Other helpers keep
 * per-RVType nested scroll positions, build default tab navigation Bundles and turn volume key
 * presses into the isMute LiveData.
 */
package com.galvavio.mobile.ui.viewmodel

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.controllers.RVType
import com.galvavio.mobile.ui.lobby.mapper.toDfp
import com.galvavio.mobile.ui.lobby.mapper.toUiItem
import com.galvavio.mobile.ui.lobby.mapper.toUiState
import com.galvavio.mobile.ui.lobby.models.ads.AdDomoReportManagerV1
import com.galvavio.mobile.ui.lobby.models.ads.BannerAdManager
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.lobby.models.dto.ComponentDto
import com.galvavio.mobile.ui.lobby.models.dto.ComponentType
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.ItemType
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerData
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerManager
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniSound
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniStatus
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniViewState
import com.galvavio.mobile.ui.lobby.models.sections.LobbySection
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.galvavio.mobile.ui.lobby.models.ui.ComponentTitleUi
import com.galvavio.mobile.ui.lobby.models.ui.HomePageUiState
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.lobby.models.ui.SpacerUi
import com.galvavio.mobile.ui.outbrain.OBArrivedListener
import com.galvavio.mobile.ui.outbrain.OutBrainData
import com.galvavio.mobile.ui.repository.MainRepository
import com.jalnovan.kscore.feed.model.FeedItem
import jakarta.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Screen state lives only in this instance, so reopening the screen with a new instance starts
 * again from Loading and the mini player's initial state.
 */
class MainViewModel @Inject constructor(
    private val application: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(application) {

    companion object {
        /**
         * Fallback mini player scrollPosition, used when MainConfig is not initialized or its
         * dismissMiniPlayerY value is 0; it is also the MiniPlayerState default.
         */
        private const val DEFAULT_SCROLL_POSITION = 1000
    }

    /**
     * Public and mutable; nothing in this class reads or writes it.
     */
    var stickyBannerRevealed: Boolean = false
    /**
     * Set by each fetchData whose feed carries makoCatDFP; a feed without it leaves the earlier
     * value in place.
     */
    var lastStickyDfp: DFP? = null

    /**
     * First "|"-separated segment of the OUTBRAIN_FOOTER component's channelVcmId, or null when
     * there is no footer, which turns fetchMoreOutbrainFooterItems into a no-op.
     */
    private var outbrainFooterWidgetId: String? = null
    /**
     * Position number passed with each OutBrainData request; fetchData resets it to 0, and every
     * request, footer pages included, takes the next value.
     */
    private var outbrainWidgetIndex = 0
    /**
     * Bumped into the state when items are rebuilt or a component is removed; Outbrain insertions
     * and footer appends keep the previous refreshId.
     */
    private var refreshId = 0L
    /**
     * Blocks overlapping footer page requests: set before the request, cleared by both callbacks,
     * and reset by each fetchData.
     */
    private var isFooterLocked: Boolean = false

    /**
     * True only after setVolume receives 0.
     */
    val isMute = MutableLiveData<Boolean>(false)
    private val _miniPlayerState = MutableLiveData<MiniPlayerState>()
    val miniPlayerState: LiveData<MiniPlayerState> get() = _miniPlayerState
    /**
     * A type never saved reads back as 0 through getNestedPos.
     */
    private val vhMapPosition = HashMap<RVType, Int>() //keeps scroll state for horizontal recyclerview per VH

    /**
     * Appended to the outbrainUrl config value to build each Outbrain request URL; fetchData sets
     * it before any Outbrain request starts.
     */
    private var outbrainFriendlyUrl: String = ""

    // ── UI state ──────────────────────────────────────────────────────────────

    private val _uiState = MutableStateFlow<HomePageUiState>(HomePageUiState.Loading)
    /**
     * Read-only view of _uiState; it starts as Loading.
     */
    var uiState: StateFlow<HomePageUiState> = _uiState.asStateFlow()

    /**
     * Has no replay or buffer, so an event emitted while nothing collects is lost, and emit
     * suspends until active collectors take it.
     */
    private val _events = MutableSharedFlow<HomePageEvent>()
    val events: SharedFlow<HomePageEvent> = _events.asSharedFlow()

    val bannerAdManager = BannerAdManager(application)

    override fun onCleared() {
        super.onCleared()
        // Releases banner ads when the ViewModel's scope ends.
        bannerAdManager.destroy()
    }

    fun initBannerReporting(reportManager: AdDomoReportManagerV1, onUpcomingAd: (JSONObject) -> Unit) {
        bannerAdManager.initReporting(reportManager, onUpcomingAd)
    }

    /**
     * Read once at construction; refreshFontZoom updates it later.
     */
    private var _fontZoom: Float = readFontZoom()
    val fontZoom: Float get() = _fontZoom
    /** Returns true if the stored zoom changed since the last read. */
    fun refreshFontZoom(): Boolean {
        val newZoom = readFontZoom()
        // Example: cached 1.0 and stored 1.2 gives a cache of 1.2 and returns true; stored 1.0
        // returns false.
        if (newZoom == _fontZoom) return false
        _fontZoom = newZoom
        return true
    }
    private fun readFontZoom(): Float {
        val saved = Utils.getFloatFromPreferences(application, "zoom")
        // A stored value of 0 or less falls back to 1f, so the zoom is always positive.
        return saved.takeIf { it > 0f } ?: 1f
    }

    /**
     * Read once at construction and passed to toUiState; a stored value that does not parse as an
     * Int gives null.
     */
    private val lotteryNumber: Int? = Utils.getStringFromPreferences(
        application,
        application.getString(R.string.userPercentNumber)
    ).toIntOrNull()

    /**
     * Runs after the properties declared above it, so _miniPlayerState exists; properties declared
     * below are not yet set here.
     */
    init {
        initMiniPlayer()
    }

    /**
     * Keyed by String; this class never reads or writes it.
     */
    val hpScrollPositions: MutableMap<String, Int> = mutableMapOf()

    /** Fetches the home page feed from [mainRepository] and updates [uiState]. */
    fun fetchData() {
        // A refresh keeps showing an existing Success list; Loading appears only when no content
        // has been shown yet.
        viewModelScope.launch {
            if (_uiState.value !is HomePageUiState.Success) {
                _uiState.value = HomePageUiState.Loading
            }

            // Both requests run at the same time as children of this launch; the first report is
            // awaited only after the home page succeeds.
            val homePageDeferred = async { mainRepository.fetchHomePage() }
            val firstReportDeferred = async { mainRepository.fetchFirstReport() }

            // A failure replaces any state with Error, even a Success list, and stops this load
            // before any ads, events or Outbrain requests.
            val dto = homePageDeferred.await().getOrElse { error ->
                _uiState.value = HomePageUiState.Error(error.message ?: "Unknown error")
                return@launch
            }

            val baseState = dto.toUiState(lotteryNumber)
            // Stored before the Outbrain requests below because performOutbrainFetch builds its
            // URL from it.
            outbrainFriendlyUrl = dto.friendlyUrl.orEmpty()

            // Load banner ads immediately
            bannerAdManager.loadBatch(
                baseState.items.filterIsInstance<BannerAdUi>(),
                outbrainFriendlyUrl,
                dto.makoCatDFP?.custParams,
                dto.channelVcmId.orEmpty()
            )

            // Merge first-report banner if available and still within the display window
            val firstReport = firstReportDeferred.await()
            // Example: a 30-minute setting gives 1,800,000 ms, so a report created at time T is
            // placed first only while now is before T + 1,800,000; a setting of 0 never shows it.
            val firstReportItems = baseState.items.toMutableList()
            val firstReportDurationMs = MainConfig.main.firstReportDurationInMin * 60_000
            if (firstReportDurationMs > 0 && firstReport != null &&
                System.currentTimeMillis() < (firstReport.creationTime + firstReportDurationMs)
            ) {
                firstReportItems.add(0, firstReport.toUiItem())
            }

            // The pre-increment gives every new list a refreshId the previous state did not have.
            val newState = baseState.copy(items = firstReportItems, refreshId = ++refreshId)
            // Published before the events and Outbrain requests so their callbacks find a Success
            // state with the title items already present.
            _uiState.value = newState

            // Emit one-shot events (analytics page view, DFP) as side effects
            dto.domoPageView?.let { json ->
                _events.emit(HomePageEvent.DomoPageView(json.toString()))
            }
            // lastStickyDfp is stored before the event goes out, so it is already set by the time
            // DfpReady is emitted.
            dto.makoCatDFP?.let { dfpDto ->
                val dfp = dfpDto.toDfp(dto.channelVcmId.orEmpty())
                lastStickyDfp = dfp
                _events.emit(HomePageEvent.DfpReady(dfp))
            }

            // Trigger Outbrain fetch for every OUTBRAIN/OUTBRAIN_FOOTER component
            outbrainWidgetIndex = 0
            // A new load restarts widget positions at 0 and unlocks footer paging.
            isFooterLocked = false
            // Example: a channelVcmId of "a|b" gives the widget id "a".
            outbrainFooterWidgetId = dto.components
                .firstOrNull { it.componentType == ComponentType.OUTBRAIN_FOOTER }
                ?.channelVcmId?.split("|")?.firstOrNull()
            // Requests start in dto.components order, so the positions sent to OutBrainData run 0,
            // 1, 2 in that order.
            dto.components
                .filter { it.componentType == ComponentType.OUTBRAIN || it.componentType == ComponentType.OUTBRAIN_FOOTER }
                .forEach { comp -> fetchOutbrainItems(comp) }
        }
    }

    // fetches initial Outbrain widget data for a component
    private fun fetchOutbrainItems(component: ComponentDto) {
        // Components without a channelVcmId get no request; split always returns at least one
        // element, so the next line returns only in theory.
        val componentId = component.channelVcmId ?: return
        val widgetId = componentId.split("|").firstOrNull() ?: return
        // On failure the component's title item is removed together with a SpacerUi directly
        // before it; example: title at index 5 and spacer at index 4 removes both, while other
        // items keep their order.
        performOutbrainFetch(widgetId, component.componentType == ComponentType.OUTBRAIN_FOOTER,
            onFailed = {
                val state = _uiState.value as? HomePageUiState.Success ?: return@performOutbrainFetch
                val componentIndex = state.items.indexOfFirst {
                    // Matches the full channelVcmId, not the split widget id, because that is the
                    // id the title item carries.
                    it is ComponentTitleUi && it.id == component.channelVcmId
                }
                if (componentIndex == -1) return@performOutbrainFetch
                val spacerShift = state.items.getOrNull(componentIndex - 1) is SpacerUi
                val newItems = state.items.filterIndexed { i, _ ->
                    i != componentIndex && (!spacerShift || i != (componentIndex - 1))
                }
                _uiState.value = state.copy(items = newItems, refreshId = ++refreshId)
            },
            onReady = { uiItems ->
                val state = _uiState.value as? HomePageUiState.Success ?: return@performOutbrainFetch
                val componentIndex = state.items.indexOfFirst {
                    // The items go right after the title with the last item's divider hidden; a
                    // missing title or a non-Success state drops the result.
                    it is ComponentTitleUi && it.id == component.channelVcmId
                }
                if (componentIndex == -1) return@performOutbrainFetch

                val newItems = state.items.toMutableList()
                val last = uiItems.toMutableList()
                if (last.isNotEmpty()) last[last.lastIndex] = last.last().copy(showDivider = false)
                newItems.addAll(componentIndex + 1, last)
                _uiState.value = state.copy(items = newItems)
            })
    }

    /**
     * Appends one more footer page to the end of the list; it returns at once without a footer
     * widget id or while a page request is still open.
     */
    fun fetchMoreOutbrainFooterItems() {
        val id = outbrainFooterWidgetId ?: return
        if (isFooterLocked) return
        isFooterLocked = true
        performOutbrainFetch(id, true, onFailed = { isFooterLocked = false }, onReady = { items ->
            val state = _uiState.value as? HomePageUiState.Success
            if (state != null && items.isNotEmpty()) {
                // An empty page or a non-Success state leaves the list as it was, but the lock is
                // still released below.
                _uiState.value = state.copy(items = state.items + items)
            }
            isFooterLocked = false
        })
    }

    // shared Outbrain fetch logic
    private fun performOutbrainFetch(widgetId: String, isFooter: Boolean, onFailed: () -> Unit = {}, onReady: (List<OutbrainItemUi>) -> Unit) {
        // The request URL is the config base followed by the feed's friendlyUrl.
        val currentHomepage = MainConfig.main.getCurrentParam("outbrainUrl")
        val url = "$currentHomepage$outbrainFriendlyUrl"
        // The post-increment sends the current value, so the first request after fetchData uses
        // position 0.
        val position = outbrainWidgetIndex++

        OutBrainData.instance.fetchOutBrainData(
            url,
            widgetId,
            position,
            null,
            object : OBArrivedListener {
                override fun onOBReady(widgetId: String, items: ArrayList<Item>?) {
                    // keep only teaser items
                    val teasers = items.orEmpty().filterIsInstance<LobbyTeaser>()
                    // The first teaser is marked big; isPaid is set when a teaser's date field
                    // equals a fixed marker string.
                    val outbrainItems = teasers.mapIndexed { index, teaser ->
                        OutbrainItemUi(
                            id = teaser.teaserVcmId,
                            title = teaser.title,
                            imageUrl = teaser.image,
                            clickUrl = teaser.clickUrl,
                            source = teaser.author,
                            isPaid = teaser.date == "ממומן",
                            isBig = index == 0,
                            isFooter = isFooter
                        )
                    }
                    // An empty list still reaches onReady; the component path inserts nothing and
                    // the footer path just unlocks.
                    onReady(outbrainItems)
                }

                override fun onFailed() {
                    // Forwards to the caller's onFailed; its default does nothing.
                    onFailed()
                }
            }
        )
    }

    private fun initMiniPlayer() {
        val initialScrollPosition = if (MainConfig.isInitialized()) {
            // A configured value of 0 counts as unset and gives DEFAULT_SCROLL_POSITION.
            MainConfig.main.getCurrentIntParam("dismissMiniPlayerY").takeIf { it != 0 } ?: DEFAULT_SCROLL_POSITION
        } else {
            DEFAULT_SCROLL_POSITION
        }

        // initial mini player status based on data availability
        val initialStatus = if (MiniPlayerManager.getMiniPlayerData().playVideoInTeaser.videoVcmId.isBlank()) {
            // With no teaser video id the mini player is blocked for the whole session;
            // updateMiniPlayerState then keeps that status unless the settings preference is off.
            MiniStatus.BLOCKED_UNTIL_NEXT_SESSION
        } else {
            MiniStatus.UNKNOWN
        }

        _miniPlayerState.value = MiniPlayerState(
            status = initialStatus,
            miniPlayerData = MiniPlayerManager.getMiniPlayerData(),
            scrollPosition = initialScrollPosition
        )
    }

    /**
     * The preference is checked first: when it is off, any call forces BLOCKED_FROM_APP_SETTINGS,
     * whatever status was requested.
     */
    fun updateMiniPlayerState(status: MiniStatus = MiniStatus.READY_TO_START) {
        if (!Utils.getBoolFromPreferences(application, application.resources.getString(R.string.mini_player_pref))) {
            // priority: app settings off (check persistent preference)
            _miniPlayerState.value?.let { current ->
                _miniPlayerState.value = current.copy(
                    status = MiniStatus.BLOCKED_FROM_APP_SETTINGS,
                    miniPlayerData = current.miniPlayerData
                )
            }
        } else {
            // app settings are ON. If previously blocked from settings, reset now to allow auto-play.
            if (_miniPlayerState.value?.status == MiniStatus.BLOCKED_FROM_APP_SETTINGS) {
                // When the preference is back on, this call only clears the settings block to
                // READY_TO_START and ignores the requested status.
                _miniPlayerState.value?.let { current ->
                    _miniPlayerState.value = current.copy(
                        status = MiniStatus.READY_TO_START,
                        miniPlayerData = current.miniPlayerData
                    )
                    return
                }
            }

            // standard state updates (only if allowed)
            _miniPlayerState.value?.let { current ->
                val newData = when {
                    // BLOCKED_UNTIL_NEXT_SESSION is always applied, and it also mutes.
                    status == MiniStatus.BLOCKED_UNTIL_NEXT_SESSION -> {
                        current.copy(status = status, isMute = MiniSound.MUTE)
                    }

                    // Other statuses apply only when the current status is not blocking and
                    // differs; example: PLAYING to STOPPED changes, but NOT_AVAILABLE stays
                    // NOT_AVAILABLE.
                    current.status != MiniStatus.BLOCKED_UNTIL_NEXT_SESSION &&
                            current.status != MiniStatus.NOT_AVAILABLE &&
                            current.status != status -> {
                        current.copy(status = status)
                    }

                    else -> null
                }
                newData?.let { _miniPlayerState.value = it }
            }
        }
    }

    /**
     * A manual sound change also turns off collapse-by-scroll for the current run.
     */
    fun updateMiniPlayerSoundState(isMute: Boolean) {
        _miniPlayerState.value?.let { current ->
            _miniPlayerState.value = current.copy(
                isMute = if (isMute) MiniSound.MUTE else MiniSound.UN_MUTE,
                isCollapsibleByScroll = false
            )
        }
    }

    // resets the mini player state unless it is blocked until the next session
    fun resetMiniPlayerState() {
        // A session-long block survives resets; every other status goes back to UNKNOWN, muted,
        // expanded and collapsible by scroll.
        _miniPlayerState.value?.let { current ->
            if (current.status != MiniStatus.BLOCKED_UNTIL_NEXT_SESSION) {
                _miniPlayerState.value = current.copy(
                    status = MiniStatus.UNKNOWN,
                    isMute = MiniSound.MUTE,
                    viewState = MiniViewState.EXPANDED_DEFAULT,
                    isCollapsibleByScroll = true
                )
            }
        }
    }

    // state machine for mini player view states
    fun updateMiniPlayerViewState(miniPlayerViewState: MiniViewState) {
        // Ignored while the mini player is blocked until the next session.
        _miniPlayerState.value?.let { current ->
            if (current.status == MiniStatus.BLOCKED_UNTIL_NEXT_SESSION) return
            val newState: MiniPlayerState? = when (miniPlayerViewState) {
                MiniViewState.COLLAPSED_BY_SWIPE -> {
                    // A swipe stops a muted player or one in STOP_WATCH_TIME; otherwise it keeps
                    // playing collapsed with its sound.
                    if (current.isMute == MiniSound.MUTE || current.status == MiniStatus.STOP_WATCH_TIME) {
                        current.copy(status = MiniStatus.STOPPED, isMute = MiniSound.MUTE, viewState = miniPlayerViewState, isCollapsibleByScroll = false)
                    } else {
                        current.copy(status = MiniStatus.PLAYING, viewState = miniPlayerViewState, isCollapsibleByScroll = false)
                    }
                }
                // Expanding only changes the view state, and after it scroll can no longer
                // collapse the player.
                MiniViewState.EXPANDED_DEFAULT, MiniViewState.EXPANDED_FROM_SWIPE -> {
                    current.copy(viewState = miniPlayerViewState, isCollapsibleByScroll = false)
                }
                MiniViewState.COLLAPSED_BY_SCROLL -> {
                    // A scroll collapses and stops the player only when it is muted and still
                    // collapsible; otherwise nothing changes.
                    if (current.isCollapsibleByScroll && current.isMute == MiniSound.MUTE) {
                        current.copy(status = MiniStatus.STOPPED, viewState = miniPlayerViewState, isCollapsibleByScroll = false)
                    } else {
                        null
                    }
                }
            }
            newState?.let { _miniPlayerState.value = it }
        }
    }

    // region — Shorts and Feed Helpers

    fun getComponentFeedItemsString(items: List<FeedItem>): String =
        com.jalnovan.kscore.helpers.Utils.asString(items)

    /**
     * Example: clicking the third of five items returns items three to five; an item not in the
     * list returns the whole list, and items whose feedItem is null are left out.
     */
    fun getShortsFeedItems(clickedItem: ShortUiItem, allItems: List<ShortUiItem>): List<FeedItem> {
        val index = allItems.indexOf(clickedItem).coerceAtLeast(0)
        return allItems.drop(index).mapNotNull { it.feedItem }
    }

    // retrieves flattened teasers for a specific shorts component
    private fun getTeaserItemsFromComponent(componentVcmId: String, items: ArrayList<Item>): List<LobbyTeaser> =
        items.filterIsInstance<LobbySection>()
            .filter { it.lobbyItemType == ItemType.shortsComponent }
            .filter { it.orderingVcmId == componentVcmId }
            .flatMap { it.horizontalItems.filterIsInstance<LobbyTeaser>() }

    // retrieves top-level teasers whose vcm id matches the component id
    private fun getTeaserItemsNotInComponent(componentVcmId: String, items: ArrayList<Item>): List<LobbyTeaser> =
        items.filterIsInstance<LobbyTeaser>()
            .filter { it.teaserVcmId == componentVcmId }

    // endregion

    // region — Volume Control
    fun keyPressVolumeUp(context: Context) {
        // Volume levels are read on Dispatchers.Default; setVolume then runs on Main because it
        // writes a LiveData value.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return@launch
                val maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val newVolumeLevel = volumeLevel + 1
                // Capped at the stream maximum; example: max 15 and current 15 stays 15.
                val finalVolume = minOf(maxVolumeLevel, newVolumeLevel)
                Log.d("VolumeReceiver", "onKeyUp: volumeLevel = $finalVolume")
                withContext(Dispatchers.Main) {
                    // Only isMute changes here; the system volume level is not set.
                    setVolume(finalVolume)
                }
            } catch (_: Exception) {}
        }
    }

    fun keyPressVolumeDown(context: Context) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return@launch
                val minVolumeLevel = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
                val volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val newVolumeLevel = volumeLevel - 1
                // Floored at the stream minimum; example: minimum 0 and current 1 gives 0, which
                // sets isMute to true.
                val finalVolume = maxOf(minVolumeLevel, newVolumeLevel)
                Log.d("VolumeReceiver", "onKeyUp: volumeLevel = $finalVolume")
                withContext(Dispatchers.Main) {
                    setVolume(finalVolume)
                }
            } catch (_: Exception) {}
        }
    }
    // endregion

    // region — Nested scroll positions

    // retrieves preserved scroll position for a nested recyclerview
    fun getNestedPos(type: RVType): Int = vhMapPosition[type] ?: 0

    // saves current scroll position for a specific nested recyclerview type
    fun saveNestedPos(type: RVType, position: Int) {
        // Overwrites any earlier position saved for the same type.
        vhMapPosition[type] = position
    }
    // endregion

    // region — Navigation
    // default navigation arguments per tab fragment
    fun getDefaultNavigationArgs(): Map<Int, Bundle> = mapOf(
        R.id.homePageFragment to Bundle().apply {
            // Each tab's "id" runs 0 to 4 in tab order, and every call builds new Bundles.
            putInt("id", 0)
        },
        R.id.feedFragment to Bundle().apply {
                putInt("id", 1)
                putString("url", "")
        },
        R.id.programsFragment to Bundle().apply {
                putInt("id", 2)
                // Read from MainConfig at call time, so a config change shows up on the next call.
                putString("action", MainConfig.main.programsChannelId)
                putString("programCode", "programs")
        },
        R.id.chatsFragment to Bundle().apply {
            putInt("id", 3)
            putString("url", "")
        },
        R.id.recommendedFragment to Bundle().apply {
            putInt("id", 4)
            // Also read from MainConfig at call time.
            putString("url", MainConfig.main.recommendedChannelsFetchUrl)
        }
    )
    //endregion

    fun setVolume(volume: Int) {
        // Only a level of exactly 0 counts as mute; any other level unmutes.
        val mute = (volume == 0)
        isMute.value = mute
    }

    // one-shot events emitted by [fetchData] as side effects of the content load.
    sealed class HomePageEvent {
        /**
         * Carries the feed's domoPageView as a JSON string.
         */
        data class DomoPageView(val json: String) : HomePageEvent()
        /**
         * Emitted only after lastStickyDfp has been set to the same value.
         */
        data class DfpReady(val dfp: DFP) : HomePageEvent()
    }

    /**
     * Immutable; every mini player update replaces it with a copy.
     */
    data class MiniPlayerState(
        val status: MiniStatus = MiniStatus.UNKNOWN,
        val isMute: MiniSound = MiniSound.MUTE,
        val viewState: MiniViewState = MiniViewState.EXPANDED_DEFAULT,
        val isCollapsibleByScroll: Boolean = true,
        val miniPlayerData: MiniPlayerData = MiniPlayerData(),
        val scrollPosition: Int = DEFAULT_SCROLL_POSITION
    )

}
