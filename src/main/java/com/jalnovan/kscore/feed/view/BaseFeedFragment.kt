/*
 * Runs a vertically paged feed: it sets up the RecyclerView around the view model's adapter, loads
 * feed pages and deep-linked items through the view model, and starts, pauses or stops the video
 * or ad holder at the selected position. Shared state lives in the view model (selectedPosition,
 * page readiness, page number, the next preloaded ad), and scroll, lifecycle and interstitial
 * callbacks here read and write it. A page fetch goes through handleNetworkResponse, which
 * initialises the feed; showPage, reached from interstitial dismissal or error once the page is
 * ready, locks readiness and calls playCurrent. preloadAd sends a native ad request, and
 * FeedAdListener either stores the loaded ad as viewModel.nextAd or destroys it. Views are only
 * reachable between onCreateView and onDestroyView, so asynchronous callbacks check _binding or
 * isAdded first.
 */
package com.jalnovan.kscore.feed.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions
import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd.NativeAdType
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd.NativeMediaAspectRatio
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.FragmentFeedBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.FeedItemFactory
import com.jalnovan.kscore.feed.model.NextAd
import com.jalnovan.kscore.feed.model.NextAdPayload
import com.jalnovan.kscore.feed.viewmodel.BaseFeedViewModel
import com.jalnovan.kscore.helpers.AdIdGenerator
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PageReadiness
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.interstitial.InterstitialManager
import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModelFactory
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import kotlinx.coroutines.launch
import org.json.JSONObject

open class BaseFeedFragment: CoreFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime;
     * coroutine and listener code checks it before touching views.
     */
    private var _binding: FragmentFeedBinding? = null

    override val viewModel: BaseFeedViewModel by viewModels { viewModelFactory() }

    /**
     * Passes the application's feed and reaction local repos as varargs to CoreViewModelFactory;
     * the cast requires the hosting activity's application to be a KsApplication, otherwise it
     * throws when the view model is first accessed.
     */
    private fun viewModelFactory(): ViewModelProvider.Factory {
        return (requireActivity().application as KsApplication).let {
            CoreViewModelFactory(*arrayOf(it.feedLocalRepo,it.reactionLocalRepo))
        }
    }

    /**
     * Open so subclasses can replace scroll handling; this same instance is added in onViewCreated
     * and removed in onDestroyView.
     */
    open val scrollListener = FeedOnScrollListener()

    /**
     * Null when nothing is selected (negative position), when the holder at that position is not
     * currently laid out, or when it is not a BaseFeedVH. For example, if selectedPosition is 3
     * but that row has been recycled off screen, callers' pause and stop calls are simply skipped.
     */
    val currentVH: BaseFeedVH<*>?
        get() {
            if (viewModel.selectedPosition >= 0) {
                binding.feedRecyclerView.findViewHolderForAdapterPosition(viewModel.selectedPosition)?.let {
                    if (it is BaseFeedVH<*>)
                        return it
                }
            }
            return null
        }

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val binding: FragmentFeedBinding get() = _binding!!

    /**
     * Open hooks that onResume uses to choose between fetching a page and resuming playback of the
     * current item.
     */
    open val shouldGetPage: Boolean get() = viewModel.pageIsNotReady
    /**
     * True only after the interstitial stage is over and readiness has been locked, which showPage
     * does.
     */
    open val shouldPlayCurrent: Boolean get() = isAfterInterstitial() && (viewModel.pageReadiness.value == PageReadiness.locked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The feed URL comes from the arguments under a key held in string resources; missing
        // arguments or a missing key give an empty string.
        viewModel.setFeedUrl(arguments?.getString(requireContext().getString(R.string.feedUrl),"") ?: "")

        // Launched in onCreate rather than per view, so each collector is set up once per
        // fragment; repeatOnLifecycle cancels the block when the lifecycle drops below its state
        // and restarts it when it returns.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectWhileCreated(this)
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectWhileStarted(this)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // vm adapter is used here

        binding.feedSkeleton.isVisible = viewModel.adapter.currentList.isEmpty()

        binding.feedRecyclerView.layoutManager = FeedLayoutManager(view.context)
        // With no item animator, item changes are applied at once without change animations.
        binding.feedRecyclerView.itemAnimator = null
        binding.feedRecyclerView.adapter = viewModel.adapter
        // Prefetch is turned off so holders are not created and bound ahead of scrolling into
        // view.
        binding.feedRecyclerView.layoutManager?.isItemPrefetchEnabled = false

        // Keep no cached views and never pool ad view holders
        binding.feedRecyclerView.setItemViewCacheSize(0)
        binding.feedRecyclerView.recycledViewPool.setMaxRecycledViews(BaseFeedAdapter.ITEM_TYPE_AD, 0)


        // The snap helper is created by the view model from the RecyclerView's context.
        viewModel.createSnapHelper(binding.feedRecyclerView.context).attachToRecyclerView(binding.feedRecyclerView)

        binding.feedRecyclerView.addOnScrollListener(scrollListener)

        // The header back button goes through CoreFragment's onBackPressedCallback; if that is
        // null the click does nothing.
        binding.back.setOnClickListener {
            onBackPressedCallback?.handleOnBackPressed()
        }

        // Once laid out, re-align to the first visible item when nothing is selected yet
        binding.feedRecyclerView.post {
            // Posted so it runs after the layout pass, when the layout manager has children; the
            // position is -1 if nothing is visible or the manager is not a LinearLayoutManager.
            if (viewModel.selectedPosition < 0) {
                val firstVisible = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
                if (firstVisible >= 0) {
                    binding.feedRecyclerView.scrollToPosition(firstVisible)
                }
            }
        }

        // Order matters: ads are destroyed and the index and readiness reset before the current
        // holder is stopped, and the new fetch starts only in the callback of
        // submitListWithCallback, after the empty list has been submitted, so fresh items are not
        // diffed against the old ones.
        binding.swipeRefreshLayout.setOnRefreshListener {
            Log.d("checkAdPlay", "**** BaseFeedFragment: stop from swipe refresh")
            viewModel.destroyAds()
            viewModel.resetIndex()
            viewModel.resetReady()
            currentVH?.stop(ReasonReport.user)

            viewModel.adapter.submitListWithCallback(listOf()) {
                lifecycleScope.launch {
                    handleNetworkResponse(viewModel.getFeedPageWithResponse(true))
                }
            }
            // The skeleton is shown immediately, before the asynchronous fetch returns.
            binding.feedSkeleton.isVisible =true
        }
    }

    /**
     * On a JSON response it builds the feed, telling initFeed whether a swipe refresh is under
     * way, resets live data and calls onPageLoaded. On an error it only resets live data, and any
     * other response type is ignored.
     */
    suspend fun handleNetworkResponse(response: NetworkResponse){
        when(response){
            is NetworkResponse.ResponseJSONObject -> {
                Log.d("checkHp", "onResume:" + response.response + " ")
                viewModel.initFeed(requireContext(),binding.swipeRefreshLayout.isRefreshing)
                viewModel.resetLiveData()
                onPageLoaded()
            }
            is NetworkResponse.ResponseError -> {
                viewModel.resetLiveData()
            }
            else -> {}
        }
    }

    /**
     * Open so subclasses can add work after a page loads; the base only loads the header logo into
     * its view with Glide.
     */
    open fun onPageLoaded(){
        Glide.with(binding.logo).load(viewModel.feedPage.headerLogo).into(binding.logo)
    }

    override fun onResume() {
        super.onResume()

        if (shouldGetPage) {
            lifecycleScope.launch {
                val networkResponse = viewModel.getFeedPageWithResponse(true)
                // The fetch suspends, so the fragment may have lost its view by the time it
                // resumes; this returns before reading arguments or touching binding.
                if(!isAdded || _binding == null) return@launch
                viewModel.showFeedFromItemIndex = arguments?.getBoolean(requireContext().getString(R.string.showFeedFromItemIndex), false) ?: false
                val feedItems = arguments?.getString(requireContext().getString(R.string.feedItems),"") ?: ""
                viewModel.updateDefaultAuthorImage(arguments?.getString(requireContext().getString(R.string.defaultAuthorImage),"") ?: "")

                // Items passed in the arguments are played once: clearing the arguments (which
                // also drops the feed URL and the other keys) keeps a later resume from replaying
                // them.
                if (feedItems.isNotBlank()) {
                    arguments?.clear()
                    viewModel.playItems(binding.root.context, feedItems)
                }

                // The page response is handled only after any passed-in items have been handed to
                // playItems.
                handleNetworkResponse(networkResponse)
            }
            Log.d("deeplinkbug", "BaseFeedFragment onResume getPage")
        }
        else if (shouldPlayCurrent) {
            Log.d("deeplinkbug","onResume playCurrent")

            // While DeepLinkManager still holds a link, playback is not started here.
            if(DeepLinkManager.isEmpty()) {
                playCurrent()
            }

            binding.feedSkeleton.isVisible = false
        }

        // Removing before adding keeps repeated resumes from registering the same listener twice;
        // onPause removes it again, so it is only active while resumed.
        binding.root.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        binding.root.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    /**
     * Pauses the current ad when the window loses focus
     */
    val windowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        Log.d("checkLayoutChanges","BaseFeedFragment OnWindowFocusChange | hasFocus = $hasFocus | is null = ${_binding == null}")
        // The binding check covers focus changes that arrive after the view is destroyed; only an
        // ad holder is paused here, and a video holder keeps playing.
        if (!hasFocus && _binding != null) {
            Log.d("checkAdPlay", "**** BaseFeedFragment: pause from windowFocusChangeListener")
            (currentVH as? BaseAdFeedVH)?.pause(ReasonReport.appBackground, false)
        }
    }

    override fun onPause() {
        super.onPause()
        binding.root.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Log.d("checkAdPlay", "**** BaseFeedFragment: stop from onDestroyView")
        // The holder is stopped before _binding is cleared, because currentVH reads through
        // binding.
        currentVH?.stop(ReasonReport.user)
        binding.feedRecyclerView.removeOnScrollListener(scrollListener)
        _binding = null
    }

    override fun onBackPressed() {
        Log.d("checkAdPlay", "**** BaseFeedFragment: pause from onBackPressed")
        // Pauses before super runs, while the view and binding are still available.
        currentVH?.pause(ReasonReport.back, false)
        super.onBackPressed()
    }

    override fun initInterstitial() {
        // When no interstitial is on screen, the fragment stops listening for one and marks itself
        // as after-interstitial, which lets shouldPlayCurrent become true.
        if (!isInterstitialOnScreen()) {
            unregisterFromInterstitial()
            updateIsAfterInterstitial(true)
        }
    }

    override fun onInterstitialReady() {
        InterstitialManager.showInterstitial(requireActivity())
    }

    override fun onInterstitialDismissed() {
        // If the page is not ready yet, nothing is shown here.
        unregisterFromInterstitial()
        // stop listening to the interstitial's events
        //show page
        if (viewModel.pageIsReady){
            showPage()
        }
    }

    /** Reports a page view for the first page once the interstitial is dismissed
     * and the page view is ready
     */
    override fun onInterstitialDismissedAndDomoPageViewReady() {
        Log.d("checkAppBG", "BaseFeedFragment onInterstitialDismissedAndPageReady: ")
        // Only the first page is reported here; later pages are reported from onAppForeground.
        if (viewModel.pageNumber == 1){
            viewModel.reportPv()
        }
    }

    override fun onInterstitialOnScreen(domoReport: JSONObject) {
    }

    /**
     * A failed interstitial shows the page the same way a dismissal does, so playback does not
     * wait on it.
     */
    override fun onInterstitialError(domoReport: JSONObject) {
        if (viewModel.pageIsReady){
            showPage()
        }
    }

    override fun onInterstitialLoading() {}

    override fun onAppBackground() {
        Log.d("checkAppBG", "BaseFeedFragment onAppBackground: ")
        Log.d("checkAdPlay", "**** BaseFeedFragment: pause from onAppBackground")
        // Pauses with the background reason; onAppForeground does not resume playback, it only
        // reports a page view for pages after the first.
        currentVH?.pause(ReasonReport.appBackground, false)
    }

    override fun onAppForeground() {
        Log.d("checkAppBG", "BaseFeedFragment onAppForeground: ")
        if (viewModel.pageNumber > 1) {
            viewModel.reportPv()
        }
    }

    /**
     * A function to show the page to the user
     */
    fun showPage() {
        // Hides the skeleton, ends any refresh spinner, locks readiness and starts playback.
        binding.feedSkeleton.isVisible = false
        // Select the first fully visible item once the list is laid out
        binding.feedRecyclerView.post {
            // Set after layout; -1 if no item is completely visible. Because playCurrent posts to
            // the same view afterwards and posts run in order, the selection is updated before
            // playCurrent reads currentVH.
            viewModel.selectedPosition = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
        }
        binding.swipeRefreshLayout.isRefreshing = false
        viewModel.lockPageReadiness()
        Log.d("deeplinkbug","pageReadiness playCurrent")

        playCurrent()
    }

    /**
     * A video holder is started only if it is not already set to play and no interstitial is on
     * screen, with prepare called first when its player is idle. An ad holder is prepared if idle
     * and played with no interstitial check.
     */
    fun playCurrent() {
        binding.feedRecyclerView.post {
            (currentVH as? BaseVideoFeedVH)?.let { holder ->
                if (!holder.ksplayItem.playWhenReady) {
                    if (isInterstitialOnScreen()) {
                        // the interstitial is on screen, don't play
                    } else {
                        // interstitial screen is not in the way, get the player ready and play
                        if(holder.isPlayerIdle()) {
                            holder.prepare()
                        }
                        holder.play()
                    }
                }
            }
            (currentVH as? BaseAdFeedVH)?.let {
                if(it.isPlayerIdle) {
                    it.prepare()
                }
                Log.d("checkAdPlay", "**** BaseFeedFragment: play from playCurrent")
                it.play()
            }
        }
    }

    fun preloadAd(){
        // The ad unit is iu plus feedAdUnit joined by exactly one slash: iu "a/b" or "a/b/" with
        // feedAdUnit "f" both give "a/b/f". A blank iu gives an empty name, and then no request is
        // sent.
        val iu = viewModel.feedPage.makoCatDFP.iu.takeIf { it.isNotBlank() }
        val adUnitName =  if (iu != null) {
            if(iu.endsWith("/")) "$iu${KsCoreConfig.params.feedAdUnit}" else "$iu/${KsCoreConfig.params.feedAdUnit}"
        } else {
            ""
        }
        Log.d("checkAds","preload ad iu = $adUnitName")

        if (adUnitName.isNotBlank()){
            // Set back to false in onCustomNativeAdLoaded and onBannerAdLoaded.
            viewModel.isAdLoading = true
            val id = AdIdGenerator.newId()
            val loaderCallback = FeedAdListener(id, adUnitName)
            // With static feed ads enabled the request also accepts banners, sets a 640x960 ad
            // size and adds the mavvaron type to the ad name parameter.
            val adTypes = if(KsCoreConfig.params.enableStaticFeedAds)
                listOf(NativeAdType.CUSTOM_NATIVE, NativeAdType.BANNER)
            else listOf(NativeAdType.CUSTOM_NATIVE)

            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .setCustomControlsRequested(true)
                .build()

            val requestBuilder = NativeAdRequest.Builder(
                adUnitName,
                adTypes
            )
                .setCustomFormatIds(listOf(KsCoreConfig.params.nativeFormatId, KsCoreConfig.params.bumperFormatId))
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeMediaAspectRatio.PORTRAIT)

            if(KsCoreConfig.params.enableStaticFeedAds)
                requestBuilder.setAdSize(AdSize(640, 960))

            val adNameParam = if(KsCoreConfig.params.enableStaticFeedAds)
                "${KsCoreConfig.params.mavvaronType},${KsCoreConfig.params.nativeFormatType},${KsCoreConfig.params.bumperFormatType}"
            else "${KsCoreConfig.params.nativeFormatType},${KsCoreConfig.params.bumperFormatType}"
            // Position is the view model's current adNumber; ad_id links this request to its error
            // report and the stored NextAd.
            val paramsForDfp = mapOf("Position" to viewModel.adNumber.toString(),"ad_id" to id)
            Utils.setCustomTargetingForNativeAdRequest(viewModel.feedPage.makoCatDFP, adNameParam, paramsForDfp, requestBuilder, requireContext())

            Log.i("Ads Report OOO = ", "short ad feed request with adId = ${loaderCallback.adId}")
            // Results arrive through loaderCallback, a FeedAdListener carrying the same id and ad
            // unit.
            NativeAdLoader.load(requestBuilder.build(), loaderCallback)
        }
    }

    suspend fun handleDeepLink(url: String) {
        Log.d("listChangListener", "onDeepLink | url = $url")
        if (url.isBlank()) return
        DeepLinkManager.clearUrl()
        if (viewModel.pageIsNotReady) {
            handleItemAndCallPage(url)
        } else {
            handleItem(url)
        }
    }

    private suspend fun handleItem(url: String) {
        val item = createItemFromUrl(url)
        insertItemAnPlay(item)
    }

    private suspend fun handleItemAndCallPage(url: String) {
        val item = createItemFromUrl(url)
        if (item.feedUrl.isNotBlank())
            viewModel.setFeedUrl(item.feedUrl)
        val response = viewModel.getFeedPageWithResponse(true)
        insertItemAnPlay(item)
        handleNetworkResponse(response)
    }

    private suspend fun createItemFromUrl(url: String): FeedItem {
        val jsonObject = viewModel.getItemFromService(url)
        val string = Utils.getJsonStringValue(jsonObject, "short")
        return FeedItemFactory.createFeedItemFromString(string)
    }

    private fun insertItemAnPlay(item: FeedItem) {
        if (Utils.isEmpty(item)) return
        viewModel.playItem(item,viewModel.selectedPosition) { scrollTo ->
            Log.d("listChangListener", "onDeepLink playItem scrollTo = $scrollTo")
            if (scrollTo >= 0) {
                binding.feedRecyclerView.post {
                    binding.feedRecyclerView.smoothScrollToPosition(scrollTo)
                }
            } else {
                playCurrent()
            }
        }
    }

    /**
     * Dragging or settling pauses the current holder, may fetch the next page and lets the view
     * model fill an ad slot; reaching idle selects the first completely visible item and notifies
     * its holder.
     */
    open inner class FeedOnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Log.d("checkFeed", "FeedFragment onScrollStateChanged: state = $newState")
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                Log.d("checkAdPlay", "**** BaseFeedFragment: pause from SCROLL_STATE_DRAGGING")
                currentVH?.pause(ReasonReport.swipe, false)

                val pos = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: -1
                Log.d("checkDrag", "SCROLL_STATE_DRAGGING: pos = $pos | items = ${viewModel.adapter.itemCount}")
                val items = viewModel.adapter.currentList
                // The next page is fetched only when the last visible position equals the fourth
                // index from the end. With 20 items, lastIndex is 19, so the fetch starts on an
                // event where position 16 is the last visible one.
                val posToScrollTo = items.lastIndex - 3
                if (posToScrollTo == pos) {
                    lifecycleScope.launch {
                        handleNetworkResponse(viewModel.getFeedPageWithResponse(false))
                    }
                }
                // Called on every dragging or settling event with the last visible position.
                viewModel.populateAd(pos, recyclerView.context)
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // While a swipe refresh runs, the selection is left as it is.
                if (!binding.swipeRefreshLayout.isRefreshing) {
                    viewModel.selectedPosition =
                        (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                            ?: -1
                    currentVH?.onFinishEnter()
                }
            }
        }
    }

    /**
     * Vertical scrolling is blocked only while the current item is an AdFeedItem whose canScroll
     * is false. Swipe refresh is enabled only when scrolling is allowed and the app allows
     * pull-to-refresh, and it is written only when that value changes, since this method is
     * queried repeatedly.
     */
    private inner class FeedLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            val currentItem = viewModel.getCurrentItemOrNull()
            val canScroll = (currentItem as? AdFeedItem)?.canScroll ?: true
            Log.d("canScrollVertically","canScrollVertically: canScroll = $canScroll")

            val isSwipeToRefreshEnabled = canScroll && viewModel.pullToRefreshEnabledByApp
            if (binding.swipeRefreshLayout.isEnabled != isSwipeToRefreshEnabled) {
                binding.swipeRefreshLayout.isEnabled = isSwipeToRefreshEnabled
            }
            return canScroll
        }
    }

    /**
     * Holds the request's id and ad unit so error reports and the stored NextAd can refer to this
     * request.
     */
    inner class FeedAdListener(val adId: String, val adUnitName: String) : NativeAdLoaderCallback {

        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            super.onNativeAdLoaded(nativeAd)
        }

        override fun onAdLoadingCompleted() {
            super.onAdLoadingCompleted()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // The failure is reported only while the fragment is added, visible and has a context;
            // any exception thrown while reporting is swallowed.
            if (this@BaseFeedFragment.isAdded && this@BaseFeedFragment.isVisible && this@BaseFeedFragment.context != null)
                try {
                    (viewModel as CoreViewModel).reportShortAd(
                        requireContext(),
                        null,
                        ActionReport.adError,
                        0,
                        0,
                        ActionReport.none,
                        ReasonReport.none,
                        0,
                        0,
                        0,
                        adError.message,
                        adError.code.name,
                        adId,
                        adUnitName,
                        ""
                    )

                    Log.d("checkAds","*********** ad failed | message = ${adError.message}, code  = ${adError.code}")
                } catch (_: Exception) {
                }
        }

        /**
         * The ad is kept only while the fragment is alive and its media has video content; in
         * every other case it is destroyed. The stored NextAd carries the id but not the ad unit
         * name.
         */
        override fun onCustomNativeAdLoaded(customNativeAd: CustomNativeAd) {
            Log.d("checkAds","*********** ad loaded")
            viewModel.isAdLoading = false

            // If the fragment is gone, release the ad
            if (!this@BaseFeedFragment.isAdded || this@BaseFeedFragment.isDetached ||
                this@BaseFeedFragment.isRemoving || lifecycle.currentState == Lifecycle.State.DESTROYED
            ) {
                Log.d("checkAds","*********** ad destroyed")
                customNativeAd.destroy()
                return
            }

            customNativeAd.mediaContent?.takeIf { it.hasVideoContent }?.let {
                Log.d("checkAds","*********** ad has video")
                viewModel.nextAd = NextAd(NextAdPayload.Native(customNativeAd), adId)
            } ?: customNativeAd.destroy()
        }

        /**
         * A banner is stored without a video check and, unlike the native ad, carries the ad unit
         * name.
         */
        override fun onBannerAdLoaded(bannerAd: BannerAd) {
            viewModel.isAdLoading = false
            if (!this@BaseFeedFragment.isAdded || this@BaseFeedFragment.isDetached ||
                this@BaseFeedFragment.isRemoving || lifecycle.currentState == Lifecycle.State.DESTROYED
            ) {
                Log.d("checkAds","*********** ad destroyed")
                bannerAd.destroy()
                return
            }
            Log.d("checkAds","*********** banner ad loaded")
            viewModel.nextAd = NextAd(NextAdPayload.AdManagerView(bannerAd), adId, adUnitName)
        }
    }
}
