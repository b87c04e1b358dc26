/*
 * Shows one channel's item list. onCreate reads the fetch value and tab id from the arguments, and
 * fetchData requests the channel JSON on a background thread. LobbyResponseHandler then calls back
 * into setDFP, setDataForReportLobbyMetrics, setHeader, updateAdReportState, and then either
 * loadInterstitial or setData with hideSkeleton. Items reach CustomRecyclerViewAdapter through the
 * lobbyItems LiveData that setData observes. Page-view reporting is held in pendingPvReason until
 * coreAdsReportState reports pageViewReady, after which it is reset to NONE. The background
 * listener is added in onStart and removed in onDestroyView.
 */
package com.galvavio.mobile.ui.recommended

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.FragmentLobbyBinding
import com.galvavio.mobile.ui.databinding.HeaderAppBinding
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.controllers.CustomRecyclerViewAdapter
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler
import com.galvavio.mobile.ui.lobby.controllers.RVType
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.lobby.models.items.FetchItems
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.ItemManager
import com.galvavio.mobile.ui.lobby.models.items.ItemType
import com.galvavio.mobile.ui.lobby.models.items.ItemsArray
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.reports.PendingPvReason
import com.galvavio.mobile.ui.routing.RoutingManager
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONObject

class LobbyFragment : CustomFragment() {

    /**
     * Backing field for the view binding, set in onCreateView and cleared in onDestroyView; the
     * binding getter throws outside that window.
     */
    private var _binding: FragmentLobbyBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned by LobbyResponseHandler.onSuccess; setData and updateAdReportState dereference it
     * with !!, so they must run after that assignment.
     */
    internal var lobbyItemsArray: ItemsArray? = null
    /**
     * Holds the RECOMMENDED_URL argument, which fetchData substitutes for %CHANNEL_ID% in the
     * request URL.
     */
    private var urla = ""
    /**
     * Both are filled from the response by setDataForReportLobbyMetrics; when friendlyUrl is
     * empty, loadInterstitial falls back to the configured base URL.
     */
    var friendlyUrl = ""
    var channelVcmId: String? = null
    /**
     * Built by setDFP; it keeps its previous value if parsing fails there.
     */
    private var dfp: DFP? = null
    private var id: Int = -1
    private var productAdapter: CustomRecyclerViewAdapter? = null
    /**
     * Records which page view is waiting to be reported; NONE makes the ads-state observer ignore
     * emissions.
     */
    private var pendingPvReason = PendingPvReason.FETCHING
    /**
     * Set when the app goes to background, then read and cleared on the next foreground.
     */
    private var wentBackground = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key makes getString return null, which toString turns into the text
            // "null".
            urla = it.getString(RECOMMENDED_URL).toString()
            // Bundle.getInt returns 0 for a missing key, so id stays -1 only when there are no
            // arguments.
            id = it.getInt("id")
        }
        setTabId(id)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLobbyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        KsApplication.addOnAppBackgroundListener(appBgListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called with no response, so the title is empty and only the logo is shown; the response
        // handler calls it again with the JSON.
        setHeader()
        // Fetching starts before the list is set up; results reach the adapter only later, through
        // setData.
        fetchData()

        //init recyclerview:
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            setItemViewCacheSize(20)
            // With no item animator, list updates from submitList appear without animation.
            itemAnimator = null
        }
        // The handler below is a no-op except for onClick.
        productAdapter = CustomRecyclerViewAdapter(ItemManager(), handler)
        binding.recyclerView.adapter = productAdapter

        // Reports the pending page view once the ads report state is ready
        coreViewModel?.coreAdsReportState?.observe(viewLifecycleOwner) { state ->
            if (state.pageViewReady && pendingPvReason != PendingPvReason.NONE) {
                // Only FETCHING counts as a foreground refresh; REFRESH, set by fetchData, and
                // BG_TO_FG both report false here.
                val isForegroundRefresh = pendingPvReason == PendingPvReason.FETCHING
                // For example, numOfAds = 2 marks the page view commercial, while 0 does not.
                reportIsCommercial = state.numOfAds > 0

                coreViewModel.reportPv(
                    isForegroundRefresh,
                    reportIsCommercial,
                    reportIsInterstitial,
                    false
                )
                // Resetting to NONE stops later ready emissions from reporting again, and clearing
                // the interstitial flag keeps it off the next page view.
                pendingPvReason = PendingPvReason.NONE
                reportIsInterstitial = false
            }
        }
    }

    private fun fetchData() {
        // Marks the page view as not done before the refresh, so the observer reports once the new
        // ads state is ready.
        pendingPvReason = PendingPvReason.REFRESH
        coreViewModel?.updateStatePvDone(false)
        Thread {
            // For example, with urla "news", a template ending in "c=%CHANNEL_ID%" becomes
            // "c=news"; the match is case-sensitive.
            val channelDataApi = MainConfig.getMain().getCurrentSource(
                "channelDataApi"
            ).replace("%CHANNEL_ID%", urla, false)
            // The FetchItems instance is not kept; the response returns only through
            // LobbyResponseHandler.
            FetchItems(context, channelDataApi, false, LobbyResponseHandler(this))
        }.start()
    }

    fun setData() {
        try {
            val lobbyItems = lobbyItemsArray!!.lobbyItems
            // setData runs from both loadInterstitial and onInterstitialAd; this check keeps the
            // LiveData at a single observer.
            if (!lobbyItems.hasObservers()) {
                lobbyItemsArray!!.lobbyItems.observe(viewLifecycleOwner) { newItems: ArrayList<Item> ->
                    Log.d("checkManyKills", "setData: submitList:")
                    // A copy is submitted, so the adapter gets a new list instance on each
                    // emission instead of the LiveData's own list.
                    productAdapter!!.submitList(ArrayList(newItems))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun setDataForReportLobbyMetrics(response: JSONObject) {
        // optString gives "" for missing keys, so both fields become empty rather than null.
        friendlyUrl = response.optString("friendlyUrl")
        channelVcmId = response.optString("channelVcmId")
    }

    internal fun updateAdReportState() {
        // Returns at the first banner or fluid item, leaving the ads state as it was. For example,
        // [teaser, banner] returns, while [teaser, teaser] marks ads done.
        val lobbyItems = lobbyItemsArray!!.lobbyItems.value!!
        for (lobbyItem in lobbyItems) {
            val itemType = lobbyItem!!.lobbyItemType
            if (itemType == ItemType.banner || itemType == ItemType.fluid) return
        }
        coreViewModel.updateStateAdsDone(true)
    }

    internal fun setDFP(response: JSONObject) {
        try {
            var dfpJSON: JSONObject?
            if (response.has("url")) {
                dfpJSON = JSONObject(response.getString("url"))
            } else {
                dfpJSON = JSONObject(response.getString("makoCatDFP"))
            }

            val iu = dfpJSON?.optString("iu")
            val cust_params = dfpJSON?.optJSONObject("cust_params")
            // A missing iu, cust_params or channelVcmId throws here; the catch then leaves dfp
            // unchanged.
            dfp = DFP(iu!!, cust_params!!, response.getString("channelVcmId"))
        } catch (e: Exception) {
        }
    }

    internal fun loadInterstitial() {
        // An empty iu or a deep-link launch skips the interstitial. The flag is cleared, so only
        // this load skips it.
        if (dfp!!.iu.isEmpty() || DeepLinkManager.openedByLink) {
            DeepLinkManager.openedByLink = false
            setData()
            return
        }
        // Prefers the desktop form of friendlyUrl and otherwise uses the dfpBaseContentURL config
        // parameter.
        val baseContentUrl =
            if (friendlyUrl.isNotEmpty()) Utils.getDesktopUrl(friendlyUrl) else MainConfig.getMain()
                .getCurrentParam("dfpBaseContentURL")
        (activity as? MainActivity)?.loadInterstitial(dfp, baseContentUrl, InterstitialManager.ShowPreload.NOT_SET)
        setData()
    }

    internal fun setHeader(response: JSONObject? = null) {
        applyStatusBarPadding(requireView().findViewById(R.id.recommended_details_header))

        val headerBinding = HeaderAppBinding.bind(requireView().findViewById(R.id.recommended_details_header))
        // A null response or a missing channelName gives an empty title.
        val screenTitle =  response?.optString("channelName") ?: ""

        // A title switches the logo image and shows the title and back button; without one, only
        // the logo is made visible.
        if (screenTitle.isNotEmpty()) {
            headerBinding.appLogo.setImageResource(R.drawable.app_logo_lines)
            headerBinding.appLogo.visibility = View.VISIBLE
            headerBinding.channelTitle.visibility = View.VISIBLE
            headerBinding.channelTitle.text = screenTitle
            headerBinding.back.visibility = View.VISIBLE
        } else {
            headerBinding.appLogo.visibility = View.VISIBLE
        }

        // setOnClickListener replaces the listener from any earlier setHeader call.
        headerBinding.back.setOnClickListener {
            coreViewModel.reportFabricatedClick(getString(R.string.common_navbar),getString(R.string.back_tag))
            Navigation.findNavController(requireActivity(), R.id.nav_host).navigateUp()
        }
    }

    /**
     * getScrollPosition always returns 0, so no scroll position is restored.
     */
    private val handler: HomePageFragmentHandler = object : HomePageFragmentHandler {
        override fun saveScrollPosition(type: RVType?, position: Int) {}
        override fun getScrollPosition(type: RVType?): Int = 0
        override fun readMore(position: Int) {}
        override fun onListRefreshed() {}
        override fun onLinkedItemClick(url: String) {}
        override fun onShortClicked(shortItem: ShortUiItem?, allItems: List<ShortUiItem>?) {}
        override fun onPauseVideo(
            teaser: LobbyTeaser?, ksPlayerView: KsPlayerView?, teaserImage: ImageView?
        ) {
        }

        override fun onPlayVideo(
            teaser: LobbyTeaser?, ksPlayerView: KsPlayerView?, teaserImage: ImageView?
        ) {
        }

        override fun enableVerticleScroll(canScroll: Boolean) {}
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {}
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {}

        override fun onClick(item: Item?, bundle: Bundle?) {
            // Items whose type name starts with "placeholder" ignore clicks; other items are
            // routed using this fragment's tab id.
            if (item?.lobbyItemType != null && !item.lobbyItemType.name.startsWith("placeholder")) {
                val mainActivity = activity as MainActivity?
                RoutingManager.goToNextScreen(item, tabId, mainActivity)
            }
        }
    }

    private val appBgListener = object : OnAppBackgroundListener {
        override fun onAppBackground() {
            wentBackground = true
        }

        override fun onAppForeground() {
            if (wentBackground) {
                // Reports immediately with every flag false, unless a deep link is pending or the
                // ads state has no value yet; the reason stays BG_TO_FG for the observer.
                pendingPvReason = PendingPvReason.BG_TO_FG
                val hasPendingDeepLink = !DeepLinkManager.isUrlEmpty()
                if (!hasPendingDeepLink && coreViewModel != null && coreViewModel?.coreAdsReportState?.value !== null) {
                    coreViewModel.reportPv(false, false, false, false)
                }
            }
            // Cleared on every foreground, so a foreground without a preceding background does
            // nothing.
            wentBackground = false
        }
    }


    override fun onInterstitialAd() {
        super.onInterstitialAd()
        hideSkeleton(true)
        // Binds the items once the interstitial is shown; the observer check in setData prevents a
        // duplicate observer.
        setData()
    }

    override fun onInterstitialAdClosed() {
        super.onInterstitialAdClosed()
        hideSkeleton(true)
    }

    override fun onInterstitialDismissed() {
        super.onInterstitialDismissed()
        hideSkeleton(true)
    }

    /**
     * true shows the list and false shows the skeleton; every call in this code passes true. Both
     * branches mark the page view as done.
     */
    internal fun hideSkeleton(bool: Boolean) {
        coreViewModel.updateStatePvDone(true)

        if (bool) {
            binding.skeleton.root.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        } else {
            binding.skeleton.root.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the page view as not done while paused.
        coreViewModel.updateStatePvDone(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Removal is paired with registration in onStart.
        KsApplication.removeOnAppBackgroundListener(appBgListener)
    }

}
