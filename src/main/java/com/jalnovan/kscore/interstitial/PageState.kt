/*
 * Immutable per-page settings for interstitial handling, holding page-view JSON, a MakoCatDFP
 * value and flags; by default a page is registered, loads and shows interstitials, and counts as a
 * first load.
 */
package com.jalnovan.kscore.interstitial

import com.jalnovan.kscore.helpers.MakoCatDFP
import org.json.JSONObject

data class PageState(
    val domoPageView: JSONObject = JSONObject(),
    val makoCatDFP: MakoCatDFP = MakoCatDFP(),
    val isRegisteredToInterstitialManager: Boolean = true,
    val shouldDisplayInterstitial: Boolean = true,
    val shouldLoadInterstitial: Boolean = true,

    val isAfterInterstitial: Boolean = false,
    val isFirstLoad: Boolean = true
)
