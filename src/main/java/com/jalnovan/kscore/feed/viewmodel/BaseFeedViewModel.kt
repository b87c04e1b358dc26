/*
 * Backs a vertically snapping short-video feed: it fetches numbered feed pages, turns them into a
 * FeedPage, and merges, filters and orders their items before publishing them as a FeedState.
 * Every list change goes through submitFeedState, whose flow is collected on the main thread,
 * enriched with stored reactions and handed to the adapter; completion listeners run once the
 * adapter has applied the list. Page readiness is a separate state flow that moves from not_ready
 * to loading when a fetch starts and to ready when the next list is applied. Ads are inserted a
 * fixed number of positions ahead of the viewer, with spacing taken from the audience's user-group
 * config, and reactions, saves and ad events are stored locally or reported.
 */
package com.jalnovan.kscore.feed.viewmodel

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.FeedPage
import com.jalnovan.kscore.feed.model.FeedPageFactory
import com.jalnovan.kscore.feed.model.NextAd
import com.jalnovan.kscore.feed.model.NextAdPayload
import com.jalnovan.kscore.feed.model.ReactionItem
import com.jalnovan.kscore.feed.model.StaticAdFeedItem
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.ReactionRepositoryLocal
import com.jalnovan.kscore.feed.view.BaseFeedAdapter
import com.jalnovan.kscore.helpers.AdType
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.helpers.FeedChangeListener
import com.jalnovan.kscore.helpers.ListChangeListener
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PageReadiness
import com.jalnovan.kscore.helpers.Reaction
import com.jalnovan.kscore.helpers.RequestsHelper
import com.jalnovan.kscore.helpers.ReactionAction
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

open class BaseFeedViewModel(
    val feedLocalRepo: FeedRepositoryLocal,
    val reactionLocalRepo: ReactionRepositoryLocal,
) : CoreViewModel(), BaseFeedCallBacks {

    private val _pageReadiness = MutableStateFlow(PageReadiness.not_ready)
    val pageReadiness: StateFlow<PageReadiness> = _pageReadiness

    val pageIsReady: Boolean get() = _pageReadiness.value == PageReadiness.ready
    val pageIsNotReady: Boolean get() = _pageReadiness.value == PageReadiness.not_ready
    val pageIsLoading: Boolean get() = _pageReadiness.value == PageReadiness.loading
    val pageIsLocked: Boolean get() = _pageReadiness.value == PageReadiness.locked

    var pullToRefreshEnabledByApp = true
    var feedPage = FeedPage()

    open val adapter: BaseFeedAdapter = BaseFeedAdapter(this@BaseFeedViewModel)
    var selectedPosition = -1
    /**
     * Starts from the configured default feed API, already normalised, so a page can be fetched
     * before setFeedUrl is ever called.
     */
    var baseFeedUrl = fixFeedUrl(KsCoreConfig.sources.defaultFeedApi)
        private set


    /**
     * A PagerSnapHelper whose scroller aims straight at the snap distance of the target view
     * instead of only bringing it on screen.
     */
    fun createSnapHelper(context: Context): SnapHelper {
        return object : PagerSnapHelper() {
            override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
                // Without scroll vectors the smooth scroller cannot find its direction, so no
                // scroller is made.
                if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider)
                    return null
                // Scroller that settles exactly on the snapped item
                return object : LinearSmoothScroller(context) {
                    override fun onTargetFound(
                        targetView: View,
                        state: RecyclerView.State,
                        action: RecyclerView.SmoothScroller.Action
                    ) {
                        // The distances are the offsets still needed to snap the target view into
                        // place; if none can be computed, the default action is left unchanged.
                        val distances = calculateDistanceToFinalSnap(layoutManager, targetView) ?: return
                        val dx = distances[0]
                        val dy = distances[1]
                        val time = calculateTimeForDeceleration(maxOf(abs(dx), abs(dy)))
                        // A zero distance gives no time, so an item that is already aligned gets
                        // no extra movement.
                        if (time > 0)
                            action.update(dx, dy, time, mDecelerateInterpolator)
                    }
                }
            }
        }
    }

    /**
     * A blank url is ignored and the previous feed url is kept.
     */
    fun setFeedUrl(url: String) {
        if (url.isNotBlank())
            baseFeedUrl = fixFeedUrl(url)
    }

    /**
     * Ensures the platform and page-number parameters are present and that the query begins with
     * "?". Example: "base/feed" gains "&platform=mobileApp" and then "&page=%PAGE_NUMBER%"; since
     * it has no "?", the first "&" becomes "?", giving
     * "base/feed?platform=mobileApp&page=%PAGE_NUMBER%". A url that already has "?cat=1" keeps
     * both added parameters as "&" pairs.
     */
    private fun fixFeedUrl(url: String): String {
        if (url.isBlank())
            return url

        var fixedUrl = url
        if (!url.contains("&platform=mobileApp"))
            fixedUrl += "&platform=mobileApp"
        if (!fixedUrl.contains("&page=%PAGE_NUMBER%"))
            fixedUrl += "&page=%PAGE_NUMBER%"
        if (!fixedUrl.contains("?"))
            fixedUrl = fixedUrl.replaceFirst("&", "?")
        return fixedUrl
    }

    private fun getItemFromListByVcmId(vcmId: String): String {
        return adapter.currentList.find { it.vcmId == vcmId }?.toString() ?: ""
    }


    /**
     * Fetches a single item by url and returns the first element of its "items" array; a blank
     * url, a failed response or a missing or empty array all yield an empty JSONObject rather than
     * an error.
     */
    suspend fun getItemFromService(url: String): JSONObject {
        if (url.isBlank())
            return JSONObject()
        return withContext(Dispatchers.IO) {
            val responseJSONObject = RequestsHelper.getFeedPage(url, false, true, readTimeout = 30000, connectionTimeout = 5000)
            if (responseJSONObject  is NetworkResponse.ResponseJSONObject) {
                val items = responseJSONObject.response.optJSONArray("items")
                if(items?.optJSONObject(0) != null) {
                    return@withContext items.getJSONObject(0)
                }else{
                    return@withContext JSONObject()
                }
            }
            else {
                return@withContext JSONObject()
            }
        }
    }

    /**
     * Moves or inserts feedItem so that it sits right after the item at currentPosition, then
     * reports the new index through the listener once the adapter has applied the list. An empty
     * item reports -1 and leaves the list unchanged.
     */
    fun playItem(feedItem: FeedItem, currentPosition: Int, feedChangeListener: FeedChangeListener? = null) {
        if(Utils.isEmpty(feedItem)) {
            feedChangeListener?.onCurrentListChanged(-1)
            return
        }

        // Create a mutable copy of the current list
        val mutableList = adapter.currentList.toMutableList()
        // Find if the item is already in the list
        val existingItemIndex = getItemIndexByVcmId(feedItem.vcmId)

        // Remove the existing item if found
        if (existingItemIndex >= 0)
            // The copy and the index both come from adapter.currentList, so removing at
            // existingItemIndex takes out the same element that was found.
            mutableList.removeAt(existingItemIndex)

        // Calculate the new position where the item should be inserted
        var insertPosition = currentPosition
        // Insert after the current item unless the item was removed from above it
        if (existingItemIndex < 0 || existingItemIndex > currentPosition)
            // Example with currentPosition 3: a new item goes to 4; an item found at 5 is removed
            // and goes back to 4; an item found at 1 is removed, which shifts the current item to
            // 2, so it goes to 3. An item found at 3 itself also stays at 3. add throws if
            // insertPosition is larger than the list size, so currentPosition must index the
            // current list.
            insertPosition += 1
        // Add the item at the insertion position
        mutableList.add(insertPosition, feedItem)

        // Submit the new list
        submitFeedState(mutableList) {
            feedChangeListener?.onCurrentListChanged(insertPosition)
        }
    }

    private fun calculateScrollPosition(currentPosition: Int, existingItemIndex: Int): Int {
        /// brand new item inserted/placed
        if (existingItemIndex == -1)
            return selectedPosition + 1

        return if (currentPosition > existingItemIndex) {
            selectedPosition
        } else {
            if (currentPosition >= existingItemIndex)
                -1
            else
                selectedPosition + 1
        }
    }

    // call with array of 1 to many items.
    suspend fun playItems(context: Context, feedItems: String) {
        withContext(Dispatchers.IO) {

            // JSONArray throws JSONException if the returned text is not a JSON array.
            val itemsStr = context.getFeedItemsStrById(feedItems)
            val itemsArray = JSONArray(itemsStr)


            // Mark every item as not vulnerable
            for (i in 0 until itemsArray.length()) {
                val jsonObject = itemsArray.getJSONObject(i)
                jsonObject.put("is Vulnerable", false)
                itemsArray.put(i, jsonObject)
            }
            val page = JSONObject().put("shorts", itemsArray)
            // Replaces feedPage with a page built only from these items, so the shown list becomes
            // exactly these shorts.
            initPage(page)

            val feedItems = mutableListOf<BaseFeedItem>()

            feedPage.shorts.forEachIndexed { _, it ->
                feedItems.add(it)
            }

            submitFeedState(feedItems)

            // With fewer than two shorts, readiness is set back to not_ready.
            if (feedPage.shorts.size < 2)
                resetReady()
        }

    }

    /**
     * Runs on Dispatchers.Default. defaultAuthorImage is read here, so updateDefaultAuthorImage
     * has to be called before this to apply to the page being built.
     */
    suspend fun initPage(page: JSONObject) {
        withContext(Dispatchers.Default) {
            feedPage = FeedPageFactory.createPageFromJson(page, defaultAuthorImage)
        }
    }

    var showFeedFromItemIndex = false
    /**
     * Merges the current feedPage into the shown list: existing items are kept unless this is a
     * refresh, history filtering and chronological trimming are applied, and important items come
     * first. An empty page returns early and leaves readiness untouched.
     */
    suspend fun initFeed(context:Context, isRefreshed: Boolean) {
        withContext(Dispatchers.Default) {

            if (feedPage.shorts.isEmpty())
                return@withContext

            val feedItems = mutableListOf<BaseFeedItem>()
            // Preserve all raw items from feedStateFlow ONLY if NOT a refresh
            if(!isRefreshed)
                // Existing items go first, so when distinctBy runs later, items already on screen
                // keep their positions and repeated vcmIds from the new page are dropped.
                feedItems.addAll(feedStateFlow.value.items)

            val filterHistoryMode = Utils.getFilterHistoryMode(context)
            // Shuffling needs both the user setting and the page's random flag.
            val shuffleMode = Utils.getShuffleMode(context) && feedPage.random

            // When set, only page items after the first shown item are used, so the feed continues
            // from that point.
            val filteredShorts = if (showFeedFromItemIndex)
                getChronologicalList()
            else
                feedPage.shorts

            // Filter out watched items
            var unwatchedList = if (filterHistoryMode && feedPage.historyFilterDays > 0)
                getUnwatchedItems(filteredShorts )
            else
                filteredShorts

            val unwatchedListWithoutTail = unwatchedList

            // Check if it is time to update the list
            if(unwatchedListWithoutTail.isNotEmpty()) {
                // Separate "important" items from the rest
                val importantItems = unwatchedListWithoutTail.filter { it.importance == 2 }
                // Only non-important items are shuffled; importance-2 items always keep their page
                // order at the front.
                val otherItems = unwatchedListWithoutTail.filter { it.importance != 2 }

                // Add raw items directly
                feedItems.addAll(if (shuffleMode) importantItems + otherItems.shuffled()else importantItems + otherItems  )

                // Remove duplicates after merging
                val uniqueFeed = feedItems.distinctBy { it.vcmId }

                // Save updated feed
                submitFeedState(uniqueFeed)
            }

            // Three or fewer remaining items counts as running out: live data is reset and
            // readiness becomes empty, even when those few items were just submitted.
            if (unwatchedListWithoutTail.size <= 3) {
                resetLiveData()
                _pageReadiness.update { PageReadiness.empty }
            }
        }
    }



    /**
     * Filters out items that were watched within the last N days.
     */
    private suspend fun getUnwatchedItems(
        items: List<FeedItem>): List<FeedItem> {
        // Get watch history within the allowed days
        val watchHistory = feedLocalRepo.getFilteredFeedItemsByDate(feedPage.historyFilterDays).firstOrNull()

        // If watchHistory is null (no results from Flow), return all items (no filtering)
        if (watchHistory == null) {
            // Only the first emission of the flow is read, so the result is one snapshot of the
            // history, not a live filter.
            return items
        }

        // Convert watch history to a Set for faster lookup
        val historyVcmIds = watchHistory.map { it.vcmId }.toSet()

        // Filter out items that were watched within the last `daysAllowed`
        return items.filter { it.vcmId !in historyVcmIds }
    }

    // Page items that come after the first item currently in the feed
    private fun getChronologicalList(): List<FeedItem> {
        // Example: with shorts [a, b, c, d] and b first in the shown list, the result is [c, d].
        // If the shown list is empty or its first item is not on this page, the whole page is
        // used.
        val firstItem = feedStateFlow.value.items.firstOrNull() ?: return feedPage.shorts
        val index = feedPage.shorts.indexOfFirst { it.vcmId == firstItem.vcmId }
        return if (index >= 0)
            feedPage.shorts.drop(index + 1)
        else
            feedPage.shorts
    }

    /**
     * Loads the next feed page (the first one when [newPage] is set) and initialises it.
     */
    suspend fun getFeedPageWithResponse(newPage: Boolean): NetworkResponse {
        // feedPage is cleared before the request, so after a failed fetch it stays empty and
        // initFeed returns without changes.
        return withContext(Dispatchers.IO) {
            if (pageIsNotReady)
                // Loading is set only from not_ready, so a locked or empty state is not
                // overwritten; submitList later moves loading to ready.
                setLoadingPageReadiness()


            feedPage = FeedPage()
            if (newPage)
                pageNumber = 0
            // A new page resets the counter, so the first request always asks for page 1 and each
            // later call asks for the next page.
            pageNumber++


            Log.d("checkNoPage", "getFeedPageWithResponse: pageNumber = $pageNumber")

            // The %PAGE_NUMBER% placeholder is guaranteed by fixFeedUrl, so the page number always
            // ends up in the query.
            val url = baseFeedUrl.replace("%PAGE_NUMBER%", pageNumber.toString())
            val responseJSONObject =
                getPageWithResponse(url, false, true, 3000, 1)

            if(responseJSONObject is NetworkResponse.ResponseJSONObject){
                initPage(responseJSONObject.response)

                if (newPage && KsCoreConfig.params.enableFeedAds)
                    // The ad schedule is set only for the first page, so later pages continue the
                    // existing spacing.
                    initAdIndex()

                responseJSONObject
            }else{
                responseJSONObject
            }

        }
    }

    /**
     * Sets each FeedItem's reaction from the local store in place and returns the same instances;
     * items without a stored row get Reaction.none, and other item types are passed through as
     * they are.
     */
    internal suspend fun updateReactionToItems(items:List<BaseFeedItem>): List<BaseFeedItem> {
        val reactions = reactionLocalRepo.getReactionItemsForFeedItems(items)

        val reactionHashMap = reactions.associateBy { it.vcmId }

        return items.map {item ->
            if(item is FeedItem){
                val reaction = reactionHashMap[item.vcmId]?.reaction ?: Reaction.none
                item.reaction = reaction
                item
            }else{
               item
            }
        }
    }

    /**
     * Read once when the view model is built; later audience changes do not affect it.
     */
    val isAutoSwipeEnabled = getIsAutoSwipeEnabled()
    var playbackSpeed: Float = 1f
        private set

    override fun getCurrentSpeed(): Float = playbackSpeed

    override fun onPlaybackSpeedChanged(speed: Float) {
        playbackSpeed = speed
    }

    fun <T> List<T>.equalsIgnoreOrder(other: List<T>): Boolean {
        return this.size == other.size && this.toSet() == other.toSet()
    }


    fun setLoadingPageReadiness() {
        _pageReadiness.update { PageReadiness.loading }
    }

    fun lockPageReadiness() {
        _pageReadiness.update { PageReadiness.locked }
    }

    fun resetReady() {
        _pageReadiness.value = PageReadiness.not_ready
    }

    var nextAd: NextAd? = null

    /**
     * Inserts the prepared ad when the viewer is exactly two positions before the scheduled index.
     * Example: with nextAdIndex 5 and currentIndex 3, the ad goes in at 5, before the item that
     * was there. The schedule then moves forward by the configured spacing, for example to 9 with
     * a spacing of 4.
     */
    fun populateAd(currentIndex: Int, context: Context) {
        val i = nextAdIndex.value
        Log.d("checkAds", "*********** should populate ad. currentIndex = $currentIndex | nextAdIndex = $i")
        // A non-positive index, including the -1 used when ads are off, never matches, so no ad is
        // placed and the schedule is not advanced.
        if (i > 0 && i == currentIndex + 2) {
            val ad = nextAd
            // The ad is added only inside the list; if no ad is ready or the index is beyond the
            // end, the slot is skipped but the schedule still advances below.
            if (i <= adapter.currentList.lastIndex && ad != null) {

                when (val nAd = ad.ad) {
                    is NextAdPayload.Native -> {

                        val unifiedAd = nAd.ad
                        val type = unifiedAd.getText(context.getString(R.string.adType)) ?: ""
                        // Only bumper ads are marked as not scrollable; every other native type
                        // can be swiped past.
                        val hideAdCloseBtn = type != AdType.bumper.value

                        val mutableList = mutableListOf<BaseFeedItem>()
                        mutableList.addAll(adapter.currentList)
                        mutableList.add(i, AdFeedItem(ad = unifiedAd, index = adNumber, canScroll = hideAdCloseBtn, adId = ad.adId))

                        // Clearing the pending ad before submitting means the same ad cannot be
                        // inserted twice.
                        nextAd = null

                        submitFeedState(mutableList)

                        Log.d("checkAds", "*********** ad populated at index = $i")

                        // adNumber counts inserted ads from 1 and is stored on each item as its
                        // index, which onAdReport passes on as the pod index.
                        adNumber += 1
                    }
                    is NextAdPayload.AdManagerView -> {
                        val adView = nAd.ad

                        val mutableList = mutableListOf<BaseFeedItem>()
                        mutableList.addAll(adapter.currentList)
                        mutableList.add(i, StaticAdFeedItem(ad = adView, index = adNumber, canScroll = true, adId = ad.adId, adUnitName = ad.adUnitName))

                        nextAd = null

                        submitFeedState(mutableList)

                        Log.d("checkAds", "*********** ad populated at index = $i")

                        adNumber += 1
                    }
                }
            }

            val nextPosition = getNextAdIndex_2()
            updateNextAdIndex(nextPosition)
        }
    }

    /**
     * Control-group users in the native_ad experiment get -1, which disables ads; a user group
     * missing from the config does the same.
     */
    private fun getFeedFirstAdPositionFromConfig(): Int {
        if (AudienceManager.audience.controlGroup && AudienceManager.audience.experimentType == "native_ad")
            return -1
        return (KsCoreConfig.userGroupRoles[AudienceManager.audience.userGroup]?.feedFirstAdPosition ?: -1)
    }

    private fun getFeedItemsPerAdFromConfig(): Int {
        if (AudienceManager.audience.controlGroup && AudienceManager.audience.experimentType == "native_ad")
            return -1
        return (KsCoreConfig.userGroupRoles[AudienceManager.audience.userGroup]?.feedItemsPerAd ?: -1)
    }

    /**
     * Same gating as the ad getters: control-group users in the auto_swipe experiment get false,
     * as does an unknown user group.
     */
    private fun getIsAutoSwipeEnabled(): Boolean {
        if (AudienceManager.audience.controlGroup && AudienceManager.audience.experimentType == "auto_swipe")
            return false
        return (KsCoreConfig.userGroupRoles[AudienceManager.audience.userGroup]?.enableAutoSwipe ?: false)
    }

    /**
     * -1 means no ad is scheduled; initAdIndex sets the first position and populateAd advances it.
     */
    private val _nextAdIndex = MutableStateFlow(-1)
    val nextAdIndex: StateFlow<Int> = _nextAdIndex

    fun getNextAdIndex_2() = _nextAdIndex.value + getFeedItemsPerAdFromConfig()
    fun initAdIndex() = _nextAdIndex.update { getFeedFirstAdPositionFromConfig() }
    fun updateNextAdIndex(index: Int) = _nextAdIndex.update { index }


    var pageNumber = 0

    private fun getItemIndexByVcmId(vcmId: String): Int {
        return adapter.currentList.indexOfFirst { it.vcmId == vcmId }
    }

    var adNumber = 1

    /**
     * Restores the ad counters so that numbering starts again at 1 and nothing is scheduled until
     * initAdIndex runs.
     */
    fun resetIndex() {
        adNumber = 1
        _nextAdIndex.update { -1 }
    }
    var isAdLoading = false

    /**
     * Destroys the pending ad and every ad in the current list, and clears the loading flag
     * so a new ad can be requested.
     */
    fun destroyAds() {
        // The pending ad is destroyed along with those already inserted; the ad items themselves
        // stay in the adapter list.
        val ad = nextAd?.ad
        if (ad != null) {
            when (ad) {
                is NextAdPayload.Native -> ad.ad.destroy()
                is NextAdPayload.AdManagerView -> ad.ad.destroy()
            }

        }
        nextAd = null
        isAdLoading = false

        adapter.currentList
            .filterIsInstance<AdFeedItem>()
            .forEach { item ->
                item.ad.destroy()
            }
        adapter.currentList
            .filterIsInstance<StaticAdFeedItem>()
            .forEach { item ->
                item.ad.destroy()
            }
    }

    // Override onCleared() to ensure ads are destroyed
    override fun onCleared() {
        // Ads are destroyed before super.onCleared, while the adapter's current list is still
        // available.
        destroyAds()
        super.onCleared()
    }

    private var defaultAuthorImage = ""
    /**
     * A blank value falls back to the current page's default author logo, so the result depends on
     * which page has been initialised.
     */
    fun updateDefaultAuthorImage(defaultAuthorImageFromHp: String) {
        if (defaultAuthorImageFromHp.isNotBlank())
            defaultAuthorImage = defaultAuthorImageFromHp
        else
            defaultAuthorImage = feedPage.defaultAuthorLogo
    }

    override fun onSave(feedItem: FeedItem) {
        // The write runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            feedLocalRepo.upsert(feedItem)
        }
    }

    override fun onItemClick(url: String, domoClick: String) {
        reportClick(domoClick)
    }


    // Expose observable feed state
    private val _feedStateFlow: MutableStateFlow<FeedState> = MutableStateFlow(FeedState())
    /**
     * FeedState is not a data class, so every submitFeedState produces a new instance and triggers
     * an emission, even when the items are the same.
     */
    val feedStateFlow: StateFlow<FeedState> = _feedStateFlow.asStateFlow()
    /**
     * Listeners waiting for their list to reach the adapter. StateFlow conflates values, so they
     * are queued here and drained together; a skipped intermediate state still gets its listener
     * called.
     */
    private val pendingListeners = mutableListOf<ListChangeListener>()


    init {
        // Dispatched, not immediate: a subclass's adapter is set only after this init block.
        viewModelScope.launch(Dispatchers.Main) {
            feedStateFlow.collect {
                // The latest state and the queued listeners are taken under the same lock that
                // submitFeedState uses, so every drained listener belongs to a state whose items
                // are at or before the ones being submitted.
                val (items, listeners) = synchronized(pendingListeners) {
                    _feedStateFlow.value.items to pendingListeners.toList().also { pendingListeners.clear() }
                }
                // Reactions are merged on every emission, so items always reach the adapter with
                // their stored reaction.
                submitList(updateReactionToItems(items)) { listeners.forEach { it.onCurrentListChanged() } }
            }
        }
    }

    // Function to submit a new list of items
    internal fun submitList(newItems: List<BaseFeedItem>?, listChangeListener: ListChangeListener? = null) {
        // The callback runs after the adapter has applied the list, which is when a loading page
        // counts as ready.
        adapter.submitListWithCallback(newItems) {
            listChangeListener?.onCurrentListChanged()

            if(pageIsLoading)
                _pageReadiness.update { PageReadiness.ready }
        }

    }

    // Function to publish a new feed state
    internal fun submitFeedState(newItems: List<BaseFeedItem>, listener: ListChangeListener? = null) {
        // The listener is queued and the state set under one lock, so the collector cannot drain
        // the listener before seeing the matching items.
        synchronized(pendingListeners) {
            listener?.let { pendingListeners.add(it) }
            _feedStateFlow.update {
                FeedState(newItems, listener)
            }
        }

    }

    /**
     * selectedPosition starts at -1, which yields null until a position is selected.
     */
    fun getCurrentItemOrNull(): BaseFeedItem? = adapter.currentList.getOrNull(selectedPosition)

    // Inner class to encapsulate the feed state
    inner class FeedState(
        val items: List<BaseFeedItem> = emptyList(),
        val listChangeListener: ListChangeListener? = null,
    )


    /**
     * Collects the ad item's reporting fields and passes them to reportShortAd; the first-position
     * and spacing values are read from config again when the report is made.
     */
    override fun onAdReport(adFeedItem: AdFeedItem, context: Context) {
        val ad = adFeedItem.ad
        val index = adFeedItem.index
        val playerIndex = adFeedItem.playerIndex
        val sequenceViewNum = adFeedItem.sequenceViewNum
        val feedFirstAdPosition = getFeedFirstAdPositionFromConfig()
        val feedItemsPerAd = getFeedItemsPerAdFromConfig()
        val adId = adFeedItem.adId
        val adReason = adFeedItem.lastReasonReported
        val adAction = adFeedItem.lastActionReported


        reportShortAd(context,
            ad = ad,
            podIndex = index,
            sequenceViewNum = sequenceViewNum,
            reportAction = adAction,
            lastReasonReported = adReason,
            firstAdPosition = feedFirstAdPosition,
            feedItemPerConfig = feedItemsPerAd,
            playerIndex = playerIndex,
            adId = adId
        )


    }

    /**
     * Same report as for native ads but with the ad unit name and without the ad object.
     */
    override fun onAdReport(staticAdFeedItem: StaticAdFeedItem, context: Context) {
        val index = staticAdFeedItem.index
        val playerIndex = staticAdFeedItem.playerIndex
        val sequenceViewNum = staticAdFeedItem.sequenceViewNum
        val feedFirstAdPosition = getFeedFirstAdPositionFromConfig()
        val feedItemsPerAd = getFeedItemsPerAdFromConfig()
        val adId = staticAdFeedItem.adId
        val adUnitName = staticAdFeedItem.adUnitName
        val adReason = staticAdFeedItem.lastReasonReported
        val adAction = staticAdFeedItem.lastActionReported

        reportShortAd(context,
            podIndex = index,
            sequenceViewNum = sequenceViewNum,
            reportAction = adAction,
            lastReasonReported = adReason,
            firstAdPosition = feedFirstAdPosition,
            feedItemPerConfig = feedItemsPerAd,
            playerIndex = playerIndex,
            adUnitName = adUnitName,
            adId = adId
        )
    }

    /**
     * Already-built display-ad reports are passed straight to reportDisplayAds.
     */
    override fun onAdReport(report: JSONObject) {
        reportDisplayAds(report)
    }



    override fun onPlayerFinish(index: Int) {
        super.onPlayerFinish(index)
    }

    override fun onReactionAction(
        updatedFeedItem: FeedItem,
        reactionAction: ReactionAction,
        domoPlay: JSONObject
    ) {
        // save reaction into local db
        viewModelScope.launch {
            // The reaction is stored asynchronously, while the report below is sent right away
            // without waiting for the write.
            reactionLocalRepo.upsert(ReactionItem(vcmId = updatedFeedItem.vcmId, url = updatedFeedItem.shareUrl, reaction = updatedFeedItem.reaction))
        }


        // Maps each reaction action to the engagement detail string sent in the report.
        val reaction = when (reactionAction) {
            ReactionAction.likeButton -> {
                "like"
            }
            ReactionAction.unlikeButton -> {
                "undo_like"
            }
            ReactionAction.likeDoubleTap -> {
                "double_tap_like"
            }
        }

        // The caller's domoPlay object is modified in place before being reported.
        domoPlay.put("engagement_type", "feelings")
        domoPlay.put("engagement_details", reaction)
        genericReport(EventType.engagement, domoPlay)
    }


}
