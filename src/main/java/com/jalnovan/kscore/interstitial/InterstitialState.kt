/*
 * Immutable snapshot of one interstitial ad: the loaded ad or null, its State, an integer nudge
 * and report values.
 */
package com.jalnovan.kscore.interstitial

import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.jalnovan.kscore.helpers.ReportValues

data class InterstitialState(
    val interstitialAd: InterstitialAd? = null,
    val state: State = State.unknown,
    val nudge: Int = 0,
    val reportValues: ReportValues = ReportValues()
)
