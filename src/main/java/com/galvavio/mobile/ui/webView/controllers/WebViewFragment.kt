package com.galvavio.mobile.ui.webView.controllers

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.models.ads.AdDomoReportManager
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.webView.viewmodel.WebViewReportViewModel
import com.galvavio.mobile.ui.webView.views.CustomWebView
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.melbera.mako.VOD.utils.ChromeTabApi
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows a web page (RoutingManager opens every link it has no native screen for here) in the
 * WebView that WebViewStore keeps for this tab and url, so the page survives this fragment's view.
 * Args: "id" (the tab id) and "url".
 *
 * The page talks to the app through the AndroidNativeBridge object:
 * - domoReportBridge(data): data is a JSON object whose "event_type" names a kscore EventType.
 *   A "page_view" message holds the page's page-view data, with an optional "components" array
 *   of page components and an optional "makoCatDFP" (a JSON string with "iu" and "cust_params",
 *   as in the channel data) for the page's banner. A message of any other type is an event of
 *   that type: held until the page view is sent, then sent after it.
 * - openUrl(url): opens url in Chrome Custom Tabs.
 *
 * This screen loads no interstitial of its own, so the page view goes out as soon as the page
 * has sent its page-view data (WebViewReportViewModel.reportReadyFlow).
 */
class WebViewFragment : CustomFragment(), AndroidNativeBridgeInterface.Listener {

    /** The banner's base ad report, then the built one (see LoadBannerCallback). */
    var domoAd: JSONObject? = null
    private val ownerDelegate = lazy(LazyThreadSafetyMode.NONE, ViewModelOwnerProducer(ViewModelsFragmentProducer(this)))
    val webViewViewModel: WebViewReportViewModel by createViewModelLazy(
        WebViewReportViewModel::class,
        ViewModelStoreProducer(ownerDelegate),
        ViewModelExtrasProducer(null, ownerDelegate),
        WebViewFragmentDefaultFactory(this, ownerDelegate)
    )
    val adDomoReportManager: AdDomoReportManager by lazy { AdDomoReportManager(coreViewModel) }
    /** Events held until the page view is sent; reportPv sends them after it. */
    val eventsListLocal: MutableList<Pair<EventType?, JSONObject?>> = mutableListOf()
    var adView: View? = null
    var mainActivity: MainActivity? = null
    private var url = ""
    private var webView: CustomWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        url = arguments?.getString("url").orEmpty()
        tabId = arguments?.getInt("id") ?: 0
        val view = WebViewStore.get(tabId, url, requireContext())
        // A cached page may still hang in the previous view's hierarchy.
        (view.parent as? ViewGroup)?.removeView(view)
        (view.tag as? AndroidNativeBridgeInterface)?.listener = this
        // Links inside the page open in this WebView.
        view.webViewClient = WebViewClient()
        if (view.url == null) view.loadUrl(url)
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as? MainActivity
        mainActivity?.adContainer?.visibility = View.GONE
        webViewViewModel.onWebviewInterstitialFinished()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ReportReadyCollectionCoroutine(this@WebViewFragment)()
            }
        }
    }

    // Bridge calls come on a JavaScript thread.
    override fun onDomoReportBridge(data: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val json = try {
                JSONObject(data)
            } catch (e: JSONException) {
                return@launch
            }
            val type = EventType.entries.firstOrNull { it.name == json.optString("event_type") } ?: return@launch
            if (type == EventType.page_view) {
                webViewViewModel.setPageView(json)
                json.optJSONArray("components")?.let { components ->
                    for (i in 0 until components.length()) components.optJSONObject(i)?.let { webViewViewModel.addPageComponent(it) }
                }
                loadBanner(json)
                webViewViewModel.onBridgeReady()
            } else if (webViewViewModel.webViewReports.value.reportSent) {
                coreViewModel.genericReport(type, json)
            } else {
                webViewViewModel.addEvent(kotlin.Pair(type, json))
            }
        }
    }

    override fun onOpenUrlBridge(url: String?) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!url.isNullOrBlank()) ChromeTabApi().openLinkInChromeTab(requireContext(), url)
        }
    }

    /**
     * Sends the page view with the page's components, then the events held until now. Called by
     * ReportReadyCollector each time reportReadyFlow turns true.
     */
    fun reportPv() {
        val pageView = webViewViewModel.getDomoPageView() ?: return
        coreViewModel.setDomoPageView(pageView)
        coreViewModel.setDomoPageComponents(webViewViewModel.getPageComponentsArrayList())
        eventsListLocal.addAll(webViewViewModel.consumeEventsAsAndroidPairs())
        coreViewModel.setBridgeEventList(ArrayList(eventsListLocal.mapNotNull { event ->
            val type = event.first
            val details = event.second
            if (type != null && details != null) Pair(type, details) else null
        }))
        eventsListLocal.clear()
        coreViewModel.reportPv(shouldReportIsRefreshed, reportIsCommercial, reportIsInterstitial)
        webViewViewModel.markReportSent()
        reportPageViewDone = true
        shouldReportIsRefreshed = false
        reportIsInterstitial = false
    }

    /** Loads the page's banner into the activity's ad slot, once per view. */
    private fun loadBanner(pageView: JSONObject) {
        if (adView != null) return
        val dfpJson = try {
            JSONObject(pageView.optString("makoCatDFP"))
        } catch (e: JSONException) {
            return
        }
        if (dfpJson.optString("iu").isEmpty()) return
        val iu = dfpJson.optString("iu") + MainConfig.main.getCurrentParam("appBannerAdUnit")
        val dfp = DFP(iu, dfpJson.optJSONObject("cust_params") ?: JSONObject())
        val adId = UUID.randomUUID().toString()
        domoAd = KsCoreManager.getFabricatedAdType(Utils.getLastSubstringAfterChar(iu, '/'))
        val builder = BannerAdRequest.Builder(iu, listOf(AdSize.BANNER)).putCustomTargeting("ad_id", adId)
        Utils.setDfpCustParams(builder, dfp)
        reportIsCommercial = true
        val banner = AdView(requireContext()).apply { alpha = 0F }
        adView = banner
        (mainActivity?.adContainer as? ViewGroup)?.apply {
            removeAllViews()
            addView(banner)
        }
        banner.loadAd(builder.build(), LoadBannerCallback(viewLifecycleOwner.lifecycleScope, this, dfp, adId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (webView?.tag as? AndroidNativeBridgeInterface)?.listener = null
        webView = null
        (adView as? AdView)?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adView = null
        mainActivity?.adContainer?.visibility = View.GONE
        mainActivity = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // A fragment leaving for good drops its page; one only covered keeps it for its return.
        if (isRemoving) WebViewStore.remove(tabId, url)
    }
}
