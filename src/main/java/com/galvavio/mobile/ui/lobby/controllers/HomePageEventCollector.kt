/*
 * Routes home page events from the main view model into fragment calls. A page-view event parses
 * its JSON, hands it to the fragment, then marks page-view done. A DfpReady event loads the sticky
 * banner only when the config enables it and no deep link is set, and otherwise removes it.
 */
package com.galvavio.mobile.ui.lobby.controllers

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class HomePageEventCollector(
    private val fragment: HomePageFragment
) : FlowCollector<MainViewModel.HomePageEvent> {

    override suspend fun emit(event: MainViewModel.HomePageEvent) {
        when (event) {
            is MainViewModel.HomePageEvent.DomoPageView -> {
                // JSONObject throws on text that is not valid JSON, and in that case the page-view
                // done flag below is never set.
                fragment.fetchDomoPageView(JSONObject(event.json))
                fragment.coreViewModel.updateStatePvDone(true)
            }
            is MainViewModel.HomePageEvent.DfpReady -> {
                if (MainConfig.main.isStickyBannerEnabled) {
                    if (fragment.deepLink!!.isEmpty()) {
                        fragment.fetchStickyBanner(event.dfp)
                    } else {
                        // Ensure sticky banner is not present for deep links
                        fragment.removeStickyBanner()
                    }
                } else {
                    fragment.removeStickyBanner()
                }
            }
        }
    }
}
