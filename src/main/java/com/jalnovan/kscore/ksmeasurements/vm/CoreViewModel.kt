/*
 * Holds one screen's page state, promo banner states and ads-readiness state, and sends
 * measurement reports for page views, clicks, display ads, short-video ads and queued bridge
 * events. getPage fetches a page response on IO and applies it on the main thread. reportPv sends
 * a page-view report, and reportEvents then drains the queued bridge events and display ads.
 * setPageParams fills still-empty report keys from KsCoreManager and DeepLinkManager and uses up
 * one-shot deep-link values. Page components and bridge events must be gathered before
 * reportEvents runs, because it clears them.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.content.Context
import android.util.Log
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.helpers.Utils.getJsonIntValue
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.helpers.Utils.toAdTypeOrNull
import com.jalnovan.kscore.interstitial.PageState
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.user.model.PromoAd
import java.util.EnumMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * Open so that screen-specific view models can extend it. Each piece of state sits in a private or
 * internal mutable holder and is exposed read-only through LiveData or StateFlow.
 */
open class CoreViewModel : ViewModel() {
    private val TAG = "PV_DOMO"

    /**
     * Kept internal so that module code can post into it; a null value means the response was
     * cleared by resetLiveData.
     */
    internal val _networkResponse = MutableLiveData<NetworkResponse?>()
    val networkResponse: LiveData<NetworkResponse?> = _networkResponse

    /**
     * Starts from a default CoreAdsReportState. Every updater below builds a new instance from the
     * current one instead of changing fields.
     */
    private val _coreAdsReportState = MutableLiveData(CoreAdsReportState())
    val coreAdsReportState: LiveData<CoreAdsReportState> get() = _coreAdsReportState

    /**
     * Starts UNKNOWN with an empty PromoAd and the expanded image shown. resetPromoActivityState
     * and hideMainPromoActivity put the status back to UNKNOWN.
     */
    internal val _promoMainState = MutableStateFlow(
        PromoMainState(
            mainPromoStatus = PromoStatus.UNKNOWN,
            promoAd = PromoAd(),
            showExpandedPromoImage = true
        )
    )
    var promoMainState: StateFlow<PromoMainState> = _promoMainState.asStateFlow()

    internal val _promoComponentState = MutableStateFlow(
        PromoComponentState(
            promoComponentStatus = PromoStatus.UNKNOWN,
            promoAd = PromoAd()
        )
    )
    var promoComponentState: StateFlow<PromoComponentState> = _promoComponentState.asStateFlow()

    /**
     * Holds the page view JSON, the MakoCatDFP targeting and the interstitial flags. Writers go
     * through update { copy } so that concurrent writers do not lose each other's fields.
     */
    private val _pageState = MutableStateFlow(PageState())
    val pageState: StateFlow<PageState> = _pageState.asStateFlow()

    /**
     * A plain list that setDomoPageComponents replaces and reportEvents clears. setPageParams
     * reads it to build page_components_state.
     */
    private var pageComponents = ArrayList<JSONObject>()
    /**
     * Copy-on-write, so addDomoAd can run on any thread while reportEvents iterates over a
     * snapshot.
     */
    private val domoAds = CopyOnWriteArrayList<JSONObject>()
    /**
     * Pairs of event type and payload, filled by setBridgeEventList only while empty and drained
     * by reportEvents through genericReport.
     */
    private val bridgeEventsList = ConcurrentLinkedQueue<Pair<EventType, JSONObject>>()

    /**
     * Runs fetchPageResponse on the IO dispatcher and returns its result to a caller that awaits
     * it. The defaults are a 3000 timeout and a single try.
     */
    suspend fun getPageWithResponse(
        url: String,
        shouldReport: Boolean = true,
        isRefreshed: Boolean = false,
        timeout: Int = 3000,
        tries: Int = 1,
        isInterstitial: Boolean = false
    ): NetworkResponse = withContext(Dispatchers.IO) {
        fetchPageResponse(
            url = url,
            timeout = timeout,
            tries = tries,
            shouldReport = shouldReport,
            isRefreshed = isRefreshed,
            isInterstitial = isInterstitial
        )
    }

    /**
     * A page view is reported only when the fabricated page view found for the tag has at least
     * one key. It is stored as the current page view either way, so an unknown tag leaves whatever
     * the lookup returned.
     */
    fun getCustomPage(pageTag: String, isRefreshed: Boolean = false, isCommercial: Boolean = false, isInterstitial: Boolean = false) {
        val fabricatedPageView = KsCoreManager.getFabricatedPageViewById(pageTag)

        if (fabricatedPageView.length() > 0) {
            reportPv(isRefreshed = isRefreshed, isCommercial = isCommercial, isInterstitial = isInterstitial)
        }
        updateDomoPageView(fabricatedPageView)
    }

    fun getPage(
        url: String,
        shouldReport: Boolean = true,
        shouldResetPromoState: Boolean = false,
        isRefreshed: Boolean = false,
        timeout: Int = 3000,
        tries: Int = 1,
        isInterstitial: Boolean = false
    ) {
        // Reset happens synchronously, before the fetch starts, so the promo UI is cleared even if
        // the fetch later fails.
        if (shouldResetPromoState) resetPromoActivityState()
        viewModelScope.launch(Dispatchers.IO) {
            val resultPage = getPageWithResponse(
                url = url,
                shouldReport = shouldReport,
                isRefreshed = isRefreshed,
                timeout = timeout,
                tries = tries,
                isInterstitial = isInterstitial
            )
            // The response is applied on the main thread, after the IO work is done.
            withContext(Dispatchers.Main) {
                applyPageResponse(resultPage)
            }
        }
    }

    suspend fun getPreloadByUrl(url: String): Boolean {
        // The raw url is put in place of the %URL% placeholder of the configured template without
        // any encoding, for example "…?u=%URL%" with url "a" becomes "…?u=a".
        val requestUrl = KsCoreConfig.sources.preloadByUrlApi.replace("%URL%", url)

        return withContext(Dispatchers.IO) {
            requestPreloadByUrl(requestUrl)
        }
    }

    /**
     * Fire and forget in viewModelScope, so the load is cancelled when the ViewModel is cleared.
     */
    fun fetchMainPromoActivity(promoUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            loadMainPromoActivity(promoUrl)
        }
    }

    fun fetchPromoComponentActivity(promoUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            loadPromoComponentActivity(promoUrl)
        }
    }

    /**
     * The main promo goes back to UNKNOWN with the image expanded again, while the component promo
     * gets RESET rather than UNKNOWN.
     */
    private fun resetPromoActivityState() {
        _promoMainState.update { it.copy(mainPromoStatus = PromoStatus.UNKNOWN, showExpandedPromoImage = true) }
        _promoComponentState.update { it.copy(promoComponentStatus = PromoStatus.RESET) }
    }

    fun hideMainPromoActivity() {
        _promoMainState.update { it.copy(mainPromoStatus = PromoStatus.UNKNOWN) }
    }

    fun updateMainPromoImageStateToCollapsed() {
        _promoMainState.update { it.copy(showExpandedPromoImage = false) }
    }

    fun setDomoPageView(domoPageView: JSONObject) {
        _pageState.update { it.copy(domoPageView = domoPageView) }
    }

    fun getDomoPageView(): JSONObject {
        return pageState.value.domoPageView
    }

    /**
     * Does nothing while Domo is disabled. The timestamp is taken on the caller's thread before
     * launching, so it records the moment of the call rather than when the IO work runs.
     * GlobalScope lets the report finish even after the ViewModel is cleared.
     */
    fun reportPv(
        isRefreshed: Boolean = false,
        isCommercial: Boolean = false,
        isInterstitial: Boolean = false,
        shouldResetAdsState: Boolean = true
    ) {
        if (KsCoreManager.isDomoEnabled) {
            val timeStamp = System.currentTimeMillis()
            GlobalScope.launch(Dispatchers.IO) {
                sendPvReport(timeStamp, isRefreshed, isCommercial, isInterstitial, shouldResetAdsState)
            }
        }
    }

    /**
     * Replaces only pageViewReady and keeps the other two fields. It uses LiveData.setValue, so it
     * must be called on the main thread, and nothing happens while the value is null.
     */
    fun updateStatePvDone(pvDone: Boolean) {
        val currentState = coreAdsReportState.value
        if (currentState != null) {
            _coreAdsReportState.value =
                CoreAdsReportState(
                    pageViewReady = pvDone,
                    adsReady = currentState.adsReady,
                    numOfAds = currentState.numOfAds
                )
        }
    }

    /**
     * Same pattern as updateStatePvDone, replacing only adsReady.
     */
    fun updateStateAdsDone(adsDone: Boolean) {
        val currentState = coreAdsReportState.value
        if (currentState != null) {
            _coreAdsReportState.value =
                CoreAdsReportState(
                    pageViewReady = currentState.pageViewReady,
                    adsReady = adsDone,
                    numOfAds = currentState.numOfAds
                )
        }
    }

    /**
     * Adds one to numOfAds and keeps both ready flags, for example 2 becomes 3.
     */
    fun updateStateUpcomingAd() {
        val currentState = coreAdsReportState.value
        if (currentState != null)
            _coreAdsReportState.value =
                CoreAdsReportState(
                    pageViewReady = currentState.pageViewReady,
                    adsReady = currentState.adsReady,
                    numOfAds = currentState.numOfAds + 1
                )
    }

    /**
     * Uses postValue, so it may be called from any thread. The default state is applied later on
     * the main thread and replaces any value set in between.
     */
    fun resetAdsReportState() {
        _coreAdsReportState.postValue(CoreAdsReportState())
    }

    /**
     * Each queued bridge event goes out through genericReport, and then each queued ad through
     * reportDisplayAds. Both loops iterate over a snapshot before clearing. Page components are
     * always cleared at the end, so setPageParams must have read them before this call.
     */
    internal fun reportEvents(
        shouldResetAdsState: Boolean = true
    ) {
        if (bridgeEventsList.isNotEmpty()) {
            fun sendWebBridgeEvents() {
                bridgeEventsList.toList().forEach {
                    genericReport(it.first, it.second)
                }
                bridgeEventsList.clear()
            }
            sendWebBridgeEvents()
        }

        if (domoAds.isNotEmpty()) {
            fun sendPageAdsEvents() {
                domoAds.toList().forEach {
                    reportDisplayAds(it)
                }
                domoAds.clear()
            }
            sendPageAdsEvents()
        }

        if (shouldResetAdsState) resetAdsReportState()
        resetDomoPageComponents()
    }

    /**
     * Passes the current page view object and the map to SchemaMapFactory.setReportValues; no new
     * page state is emitted.
     */
    internal fun setDomoPageViewParams(reportMap: EnumMap<Name, SchemaObject>) {
        val domoPageView: JSONObject = pageState.value.domoPageView
        SchemaMapFactory.setReportValues(reportMap, domoPageView)
    }

    internal fun setPageParams(reportMap: EnumMap<Name, SchemaObject>, isRefreshed: Boolean = false, isCommercial: Boolean = false, isInterstitial: Boolean = false) {
        // Only keys that still have no value are filled in here
        reportMap.filter { it.value.reportValue == CustomReportValue.none }.forEach { key ->
            when (key.key) {
                // The click id comes directly from KsCoreManager.
                Name.click_id -> {
                    SchemaMapFactory.setReportValue(
                        reportMap,
                        key.key,
                        KsCoreManager.clickId
                    )
                }
                // The referrer is the previous page's page_url, encoded once, because the last
                // line of this method stores the current page_url for the next report.
                Name.referrer_url -> {
                    SchemaMapFactory.setReportValue(
                        reportMap,
                        key.key,
                        Utils.encodeOnce(KsCoreManager.referrer)
                    )
                }
                // A push id is reported only when it is non-zero and the lobby flag is set, and it
                // is cleared once reported. Otherwise the key stays none, for example when pushId
                // is 0. In both cases the flag is set back to true.
                Name.push_id -> {
                    if (DeepLinkManager.pushId != 0 && DeepLinkManager.shouldReportFromLobby) {
                        SchemaMapFactory.setReportValue(reportMap, key.key, DeepLinkManager.pushId)
                        DeepLinkManager.clearPushID()
                    } else
                        SchemaMapFactory.setReportValue(reportMap, key.key, CustomReportValue.none)
                    DeepLinkManager.shouldReportFromLobby = true
                }
                // UTM values are used up: each one is cleared after being written, so only the
                // first page view after a deep link carries it.
                Name.utm_source -> {
                    SchemaMapFactory.setReportValue(reportMap, key.key, DeepLinkManager.utm_source)
                    DeepLinkManager.clearUtmSource()
                }
                Name.utm_medium -> {
                    SchemaMapFactory.setReportValue(reportMap, key.key, DeepLinkManager.utm_medium)
                    DeepLinkManager.clearUtmMedium()

                }
                Name.utm_campaign -> {
                    SchemaMapFactory.setReportValue(reportMap, key.key, DeepLinkManager.utm_campaign)
                    DeepLinkManager.clearUtmCampaign()
                }
                // The three flags are written as 1 only when true; when false the key keeps its
                // none value.
                Name.is_refreshed -> {
                    if (isRefreshed) SchemaMapFactory.setReportValue(reportMap, key.key, 1)
                }
                Name.is_commercial -> {
                    if (isCommercial) SchemaMapFactory.setReportValue(reportMap, key.key, 1)
                }
                Name.is_interstitial -> {
                    if (isInterstitial) SchemaMapFactory.setReportValue(reportMap, key.key, 1)
                }
                // Builds the value only when components exist and the schema entry has non-null
                // items. The result has the shape {"page_components_state": {"items": [ … ]}}.
                Name.page_components_state -> {
                    if (pageComponents.isNotEmpty()) {
                        val componentsJsonList = JSONArray()
                        reportMap[key.key]?.items?.let {
                            pageComponents.forEach { c ->
                                val componentJson = JSONObject().apply {
                                    // Each field prefers the short key and falls back to the
                                    // p_component_ key when the short one is empty. For example
                                    // {"p_component_id":"7"} gives id "7".
                                    if (c.getJsonStringValue("id") == "")
                                        put(Name.p_component_id.toString(), c.getJsonStringValue("p_component_id"))
                                    else
                                        put(Name.p_component_id.toString(), c.getJsonStringValue("id"))

                                    // The component type is always written as "commercial",
                                    // whatever the source object holds.
                                    put(Name.p_component_type.toString(), "commercial")

                                    // A location of 0 counts as missing, so a real location 0
                                    // falls back to p_component_location.
                                    if (c.getJsonIntValue("location") == 0)
                                        put(Name.p_component_location.toString(), c.getJsonIntValue("p_component_location"))
                                    else
                                        put(Name.p_component_location.toString(), c.getJsonIntValue("location"))

                                    if (c.getJsonStringValue("appearance") == "")
                                        put(Name.p_component_appearance.toString(), c.getJsonStringValue("p_component_appearance"))
                                    else
                                        put(Name.p_component_appearance.toString(), c.getJsonStringValue("appearance"))

                                    if (c.getJsonStringValue("child_count") == "")
                                        put(Name.p_component_child_count.toString(), c.getJsonStringValue("p_component_child_count"))
                                    else
                                        put(Name.p_component_child_count.toString(), c.getJsonStringValue("child_count"))
                                }
                                componentsJsonList.put(componentJson)
                            }
                            val listJson = JSONObject().apply { put("items", componentsJsonList) }
                            val jsonValue = JSONObject().apply { put(key.key.name, listJson) }
                            SchemaMapFactory.setReportValue(reportMap, key.key, jsonValue)
                        }
                    }
                }
                else -> {
                    // Keys with no case here are logged. Mandatory ones are marked error, and
                    // optional ones keep none.
                    Log.d("unsuccessful", "setPageParams: Unhandled PV key = ${key.key}: ")
                    if (reportMap[key.key]?.reportValue == CustomReportValue.none) reportMap[key.key]?.mandatory?.let {
                        if (it)
                            SchemaMapFactory.setReportValue(
                                reportMap,
                                key.key,
                                CustomReportValue.error
                            )
                    }
                }
            }
        }
        // Saves this page's URL so that the next page view reports it as referrer_url.
        KsCoreManager.referrer = getDomoPageView().getJsonStringValue("page_url")
    }

    fun resetLiveData() {
        // Clears the response from any thread; observers receive null.
        _networkResponse.postValue(null)
    }

    fun resetDomoPageView() {
        // Replaces the page view with an empty object, which makes reportFabricatedClick fall back
        // to the fabricated lookup.
        updateDomoPageView(JSONObject())
    }

    fun addDomoPageComponent(pageComponent: JSONObject) {
        // Empty objects are ignored.
        if (Utils.isNotEmpty(pageComponent)) pageComponents.add(pageComponent)
    }

    fun setDomoPageComponents(webViewPageComponents: ArrayList<JSONObject>) {
        // Accepted only while no components are held, so a later list is ignored until
        // reportEvents clears them. distinct compares JSONObjects by reference, so only repeated
        // references are dropped.
        if (this.pageComponents.isEmpty() && webViewPageComponents.isNotEmpty())
            try {
                this.pageComponents = ArrayList(webViewPageComponents.distinct())
            } catch (_: Exception) {
            }
    }

    fun setBridgeEventList(bridgeEventsList: ArrayList<Pair<EventType, JSONObject>>) {
        // Accepted only while the queue is empty, so a second list sent before a flush is dropped.
        if (this.bridgeEventsList.isEmpty() && bridgeEventsList.isNotEmpty())
            try {
                this.bridgeEventsList.addAll(bridgeEventsList)
            } catch (_: Exception) {
            }
    }

    private fun resetDomoPageComponents() {
        pageComponents.clear()
    }

    fun addDomoAd(domoAd: JSONObject) {
        // An empty ad is not queued, but adsReady is still set to true.
        if (Utils.isNotEmpty(domoAd)) domoAds.add(domoAd)
        updateStateAdsDone(true)
    }

    fun reportFabricatedClick(pageTag: String, buttonTag: String, addData: Map<Name, Any> = emptyMap()) {
        // Returns without reporting until KsCoreManager is ready.
        if (!KsCoreManager.isReady) {
            return
        }

        val domoClickLog = KsCoreManager.getClickItemForFabricatedPage(pageTag, buttonTag)
        // Uses the current page view when it has keys, and otherwise the fabricated page view for
        // the tag.
        val pageView = pageState.value.domoPageView.takeIf { Utils.isNotEmpty(it) }
            ?: KsCoreManager.getFabricatedPageViewById(pageTag)

        // Each extra entry is written under its enum name and overwrites a key of the same name.
        addData.takeIf { it.isNotEmpty() }?.forEach { (key, value) ->
            domoClickLog.put(key.name, value)
        }

        if (Utils.isNotEmpty(domoClickLog)) {
            sendClickReport(domoClickLog, pageView)
        }
    }

    fun reportClick(domoClickReport: String, domoPageView: JSONObject = pageState.value.domoPageView) {
        // Unparsable JSON becomes an empty object, which means nothing is sent.
        val domoClick = try {
            JSONObject(domoClickReport)
        } catch (e: Exception) {
            JSONObject()
        }
        if (Utils.isNotEmpty(domoClick)) sendClickReport(domoClick, domoPageView)
    }

    /**
     * Copies item_id, channel_id, channel_depth and content_type from the page view into the
     * click, overwriting those keys, and skips this when the page view is empty. The timestamp is
     * taken before the background launch.
     */
    private fun sendClickReport(domoClick: JSONObject, domoPageView: JSONObject) {
        if (Utils.isNotEmpty(domoClick)) {
            if (Utils.isNotEmpty(domoPageView)) {
                domoClick.apply {
                    put("item_id", domoPageView.getJsonStringValue("item_id"))
                    put("channel_id", domoPageView.getJsonStringValue("channel_id"))
                    put("channel_depth", domoPageView.getJsonIntValue("channel_depth"))
                    put("content_type", domoPageView.getJsonStringValue("content_type"))
                }
            }

            val timeStamp = System.currentTimeMillis()

            GlobalScope.launch(Dispatchers.IO) {
                postClickReport(timeStamp, domoClick)
            }
        }
    }

    /**
     * Sends on GlobalScope with the call-time timestamp. Unlike reportPv, it has no Domo-enabled
     * check here.
     */
    fun genericReport(
        reportType: EventType,
        jsonReportObject: JSONObject
    ) {
        val timeStamp = System.currentTimeMillis()

        GlobalScope.launch(Dispatchers.IO) {
            sendGenericReport(
                reportType = reportType,
                timeStamp = timeStamp,
                jsonReportObject = jsonReportObject
            )
        }
    }

    fun reportDisplayAds(domoAdJson: JSONObject) {
        // Missing is_interstitial_ad counts as false.
        val isInterstitial = domoAdJson.optBoolean("is_interstitial_ad", false)
        if (KsCoreManager.isDomoEnabled) {
            // Runs in viewModelScope, so it is cancelled with the ViewModel, unlike the
            // GlobalScope reports.
            viewModelScope.launch(Dispatchers.IO) {
                sendDisplayAds(isInterstitial, domoAdJson)
            }
        }
    }

    fun updatePageState(pageState: PageState) {
        // Replaces the whole state. The update helpers below change single fields instead.
        _pageState.value = pageState
    }

    fun resetPageState() {
        // Resets every field to the PageState defaults, the page view included.
        _pageState.value = PageState()
    }

    fun updateDomoPageView(domoPageView: JSONObject) {
        _pageState.update { it.copy(domoPageView = domoPageView) }
    }

    fun updateMakoCatDFP(makoCatDFP: MakoCatDFP) {
        _pageState.update { it.copy(makoCatDFP = makoCatDFP) }
    }

    fun updateCustParams(custParams: String) {
        // This and the next two helpers change one field inside the nested makoCatDFP copy and
        // keep the rest.
        _pageState.update { it.copy(makoCatDFP = it.makoCatDFP.copy(custParams = custParams)) }
    }

    fun updateIu(iu: String) {
        _pageState.update { it.copy(makoCatDFP = it.makoCatDFP.copy(iu = iu)) }
    }

    fun updateChannelVcmId(channelVcmId: String) {
        _pageState.update { it.copy(makoCatDFP = it.makoCatDFP.copy(channelVcmId = channelVcmId)) }
    }

    fun shouldLoadInterstitial(shouldLoad: Boolean) {
        _pageState.update { it.copy(shouldLoadInterstitial = shouldLoad) }
    }

    fun shouldDisplayInterstitial(shouldDisplay: Boolean) {
        _pageState.update { it.copy(shouldDisplayInterstitial = shouldDisplay) }
    }

    fun updateIsAfterInterstitial(isAfterInterstitial: Boolean) {
        _pageState.update { it.copy(isAfterInterstitial = isAfterInterstitial) }
    }

    fun updateNotFirstLoad() {
        _pageState.update { it.copy(isFirstLoad = false) }
    }

    fun registerToInterstitial() {
        _pageState.update { it.copy(isRegisteredToInterstitialManager = true) }
    }

    fun unregisterFromInterstitial() {
        _pageState.update { it.copy(isRegisteredToInterstitialManager = false) }
    }

    @Synchronized
    fun reportShortAd(
        context: Context,
        ad: CustomNativeAd? = null,
        reportAction: ActionReport = ActionReport.none,
        podIndex: Int = 0,
        sequenceViewNum: Int = 0,
        lastActionReported: ActionReport = ActionReport.none,
        lastReasonReported: ReasonReport = ReasonReport.none,
        firstAdPosition: Int = 0,
        feedItemPerConfig: Int = 0,
        playerIndex: Int = -1,
        errorMessage: String = "",
        errorCode: String? = null,
        adId: String = "",
        adUnitName: String = "",
        objectAdId: String = ""
    ) {
        if (KsCoreManager.isDomoEnabled) {
            Log.d("Ads Report OOO = ", "reportShortsAd: start adId = $objectAdId")

            val timestamp = System.currentTimeMillis()

            // A call without an action reuses the last reported action.
            val resolvedAction =
                if (reportAction == ActionReport.none) lastActionReported else reportAction

            // Ad fields are read from the native ad's text assets, named by string resources. With
            // no ad they become empty strings, and the type becomes whatever toAdTypeOrNull
            // returns for an empty string.
            val adType = (ad?.getText(context.getString(R.string.adType)) ?: "").toString().toAdTypeOrNull()
            // A missing ad, media content or duration gives 0.
            val duration = ad?.mediaContent?.duration?.toInt() ?: 0
            val lineItem = (ad?.getText(context.getString(R.string.lineItem)) ?: "").toString()
            val creativeId = (ad?.getText(context.getString(R.string.creativeId)) ?: "").toString()
            // A non-blank adUnitName wins over the ad's own adUnit asset.
            val adUnit = adUnitName.ifBlank { (ad?.getText(context.getString(R.string.adUnit)) ?: "").toString() }

            GlobalScope.launch(Dispatchers.Default) {
                sendShortAdReport(timestamp, adType ,duration, podIndex, sequenceViewNum, firstAdPosition, feedItemPerConfig, resolvedAction,
                    lastReasonReported, errorMessage, errorCode, playerIndex, objectAdId, adId, lineItem,
                    creativeId, adUnitName, adUnit
                )
            }
        }
    }
}
