/*
 * Takes the fetched channel JSON and runs LobbyFragment's setup in order: ad settings, report
 * metrics and header first, then the item list, the ads state, and either an interstitial or a
 * direct bind with the skeleton hidden. setDFP must run before loadInterstitial, and
 * lobbyItemsArray must be set before updateAdReportState. onFailure does nothing.
 */
package com.galvavio.mobile.ui.recommended

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.lobby.models.firstReport.LobbyFirstReport
import com.galvavio.mobile.ui.lobby.models.items.FetchItems
import com.galvavio.mobile.ui.lobby.models.items.ItemsArray
import org.json.JSONObject

class LobbyResponseHandler internal constructor(private val fragment: LobbyFragment) :
    FetchItems.ResponseHandler {
    override fun onSuccess(jsonObject: JSONObject, firstReport: LobbyFirstReport?) {
        fragment.run {
            setDFP(jsonObject)
            setDataForReportLobbyMetrics(jsonObject)
            setHeader(jsonObject)

            // coreViewModel is passed only while the page view has not yet been reported.
            lobbyItemsArray = ItemsArray(
                jsonObject, context, friendlyUrl, true, if (reportPageViewDone!!) null else coreViewModel
            )
            updateAdReportState()

            val onInterstitial = MainConfig.getMain().lobbyInterstitialOn()
            if (onInterstitial) {
                reportIsInterstitial = true
                loadInterstitial()
            } else {
                reportIsInterstitial = false
                setData()
                hideSkeleton(true)
            }

            try {
                // A domoPageView object, if present, is fetched; any error there is rethrown as a
                // RuntimeException.
                if (jsonObject.has("domoPageView"))
                    fetchDomoPageView(jsonObject.getJSONObject("domoPageView"))
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    override fun onFailure() {}
}
