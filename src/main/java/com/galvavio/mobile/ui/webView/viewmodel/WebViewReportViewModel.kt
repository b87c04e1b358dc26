/*
 * Buffers page-view reporting data for a web view and tracks when that report may be sent. The
 * page view, its components and pending events sit in plain mutable fields, while three flags in a
 * StateFlow record interstitial completion, bridge readiness and whether the report went out.
 * resetState clears both the buffers and the flags for the next page.
 */
package com.galvavio.mobile.ui.webView.viewmodel

import androidx.lifecycle.ViewModel
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class WebViewReportViewModel : ViewModel() {
    private var domoPageView: JSONObject? = null
    val domoPageComponents = mutableListOf<JSONObject>()
    /**
     * Events queue here until consumeEvents or consumeEventsAsAndroidPairs drains them.
     */
    val pendingEvents = mutableListOf<Pair<EventType, JSONObject>>()

    data class DomoWebViewData(
        val interstitialFinished: Boolean = false,
        val bridgePVReady: Boolean = false,
        val reportSent: Boolean = false
    )

    private val _webViewReports = MutableStateFlow(DomoWebViewData())
    val webViewReports: StateFlow<DomoWebViewData> = _webViewReports.asStateFlow()

    // True once the interstitial finished and the bridge is ready, until the report is sent
    val reportReadyFlow: Flow<Boolean> = webViewReports
        .map { it.interstitialFinished && it.bridgePVReady && !it.reportSent }
        .distinctUntilChanged()

    fun setPageView(pageView: JSONObject) {
        domoPageView = pageView
    }

    fun addPageComponent(component: JSONObject) {
        domoPageComponents.add(component)
    }

    fun addEvent(event: Pair<EventType, JSONObject>) {
        pendingEvents.add(event)
    }

    /**
     * Copying before clearing keeps the returned list intact; a second call with no new events
     * returns an empty list.
     */
    fun consumeEvents(): List<Pair<EventType, JSONObject>> {
        val eventsCopy = pendingEvents.toList()
        pendingEvents.clear()
        return eventsCopy
    }

    fun getDomoPageView(): JSONObject? = domoPageView

    fun getPageComponentsArrayList(): ArrayList<JSONObject>{
        return ArrayList(domoPageComponents)
    }

    /**
     * Drains the same queue as consumeEvents, so any given event is returned by only one of the
     * two.
     */
    fun consumeEventsAsAndroidPairs(): ArrayList<android.util.Pair<EventType?, JSONObject?>> {
        val eventsCopy = pendingEvents.map { android.util.Pair<EventType?, JSONObject?>(it.first, it.second) }
        pendingEvents.clear()
        return ArrayList(eventsCopy)
    }

    fun onWebviewInterstitialFinished() {
        // update applies copy atomically, so flags set by different callers do not overwrite each
        // other.
        _webViewReports.update {
            it.copy(
                interstitialFinished = true
            )
        }
    }

    fun onBridgeReady() {
        _webViewReports.update {
            it.copy(
                bridgePVReady = true
            )
        }
    }

    fun resetState() {
        domoPageView = null
        domoPageComponents.clear()
        pendingEvents.clear()
        // Fresh defaults set all three flags false, letting reportReadyFlow turn true again for
        // the next page.
        _webViewReports.value = DomoWebViewData()
    }

    fun markReportSent() {
        _webViewReports.update {
            it.copy(
                reportSent = true
            )
        }
    }
}
