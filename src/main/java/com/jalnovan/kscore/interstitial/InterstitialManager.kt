/*
 * Tracks one interstitial ad through loading, showing and dismissal, keeping the ad, its state, a
 * counter and report values in a single StateFlow that callers observe. loadInterstitial clears
 * any held ad, resolves the ad unit, builds a targeted request, arms an optional main-thread
 * timeout, marks the state loading and issues the load on the main thread. The load callback
 * cancels the timeout and either stores the ad as ready or records error report values; if the
 * timeout fires first, the state becomes error. showInterstitial displays the held ad, whose event
 * callback clears it on dismissal or records a show error.
 */
package com.jalnovan.kscore.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.AdIdGenerator
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.ReportValues
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object InterstitialManager {
    private const val TAG = "InterstitialManager"

    /**
     * Each helper below replaces this value atomically through update; callers see only the
     * read-only interstitialState view.
     */
    private val _interstitialState = MutableStateFlow(InterstitialState())
    val interstitialState = _interstitialState.asStateFlow()

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A plain flag kept in step with the posted runnable by startTimer, stopTimer and the runnable
     * itself.
     */
    private var timerRunning = false

    // Fires when the ad did not load in time; the load is treated as failed.
    private val timerRunnable = Runnable {
        Log.d(TAG, "onTimerEnd: ")
        timerRunning = false
        updateInterstitialState(State.error)
    }
    val timerIsRunning
        get() = timerRunning
    val hasInterstitial
        get() = _interstitialState.value.interstitialAd != null

    /**
     * Replaces the whole state, whereas the helpers below copy the current value and change one
     * field.
     */
    fun updateInterstitialData(data: InterstitialState) {
        _interstitialState.update { data }
    }

    fun updateInterstitialState(state: State) {
        _interstitialState.update { it.copy(state = state) }
    }

    fun updateInterstitialAd(ad: InterstitialAd?) {
        _interstitialState.update { it.copy(interstitialAd = ad) }
    }

    fun updateInterstitialReportValues(reportValues: ReportValues) {
        _interstitialState.update { it.copy(reportValues = reportValues) }
    }

    /**
     * Bumping the counter makes the new value unequal to the old one, so the StateFlow emits it
     * even when nothing else changed.
     */
    fun nudgeInterstitial() {
        _interstitialState.update { it.copy(nudge = it.nudge + 1) }
    }

    fun reset() {
        _interstitialState.update { InterstitialState() }
    }

    suspend fun loadInterstitial(
        makoCatDFP: MakoCatDFP = MakoCatDFP(),
        timer: Long = KsCoreConfig.params.interstitialTimeOut,
        context: Context,
    ) {
        withContext(Dispatchers.Default) {
            // The held ad is cleared first because onAdLoaded stores a new ad only while none is
            // held.
            updateInterstitialAd(null)
            try {
                // An empty iu falls back to KsCoreManager.interstitialAdUnit; if both are blank,
                // the state becomes error before any timer or request starts.
                val adUnitId =
                    makoCatDFP.iu.ifBlank { KsCoreManager.interstitialAdUnit }
                if (adUnitId.isBlank()) {
                    updateInterstitialState(State.error)
                    return@withContext
                }
                val makoCatWithAdUnitId = makoCatDFP.copy(iu = adUnitId)

                Log.d(TAG, "loadInterstitial adUnitId = ${makoCatWithAdUnitId.iu}")
                val adRequestBuilder =
                    AdRequest.Builder(adUnitId)
                // The same generated id goes into the request targeting and into the callback, so
                // report values can be matched to this request.
                val adId = AdIdGenerator.newId()
                val adRequestParameters = mapOf("ad_id" to adId)

                Utils.setCustomTargetingForAdRequest(
                    makoCatWithAdUnitId,
                    adRequestParameters = adRequestParameters,
                    adRequestBuilder = adRequestBuilder,
                    context = context
                )

                // A timer of 0 or less disables the timeout and also cancels one still pending
                // from an earlier load.
                if (timer > 0) {
                    startTimer(timer)
                } else {
                    stopTimer()
                }

                // Set before the request, so a load result that comes back first is not
                // overwritten by loading.
                updateInterstitialState(State.loading)

                // The load call itself is made on the main thread; the result arrives later
                // through the callback.
                withContext(Dispatchers.Main) {
                    InterstitialAd.load(
                        adRequestBuilder.build(),
                        InterstitialManagerAdLoadCallback(
                            adId, makoCatWithAdUnitId.iu
                        )
                    )
                }
            } catch (e: Exception) {
                // Exceptions are only logged, so the calling coroutine continues normally.
                Log.d(TAG, "loadInterstitial catch = $e")
            }
        }
    }

    fun startTimer(time: Long = KsCoreConfig.params.interstitialTimeOut) {
        handler.postDelayed(timerRunnable, time)
        timerRunning = true
    }

    fun stopTimer() {
        handler.removeCallbacks(timerRunnable)
        timerRunning = false
    }

    /**
     * The state becomes onScreen before show is called; with no ad held, the show call is skipped.
     */
    fun showInterstitial(activity: Activity) {
        Log.d(TAG, "showInterstitial: ")
        updateInterstitialState(State.onScreen)
        _interstitialState.value.interstitialAd?.show(activity)
    }

    private class InterstitialManagerAdLoadCallback(val adId: String = "", val adUnitName: String = "") :
        AdLoadCallback<InterstitialAd> {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG, "onAdFailedToLoad: ")
            stopTimer()
            updateInterstitialReportValues(ReportValues(
                adId = adId,
                action = ActionReport.adError,
                adUnitName = adUnitName,
                errorMessage = adError.message,
                errorCode = adError.code.name
            ))
            updateInterstitialState(State.error)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            Log.d(TAG, "onAdLoaded: ")
            // A second ad arriving while one is held is not stored. If the timeout fired first,
            // the state is error with no ad, so a late ad is still stored and the state moves to
            // ready.
            if (_interstitialState.value.interstitialAd == null) {
                ad.setAdEventCallback(InterstitialManagerFullScreenContentCallback(adId, adUnitName))
                updateInterstitialAd(ad)
                updateInterstitialReportValues(
                    ReportValues(
                        adId = adId,
                        adUnitName = adUnitName
                    )
                )
                updateInterstitialState(State.ready)
            }
            // The timeout is cancelled in both branches, once any ad has arrived.
            stopTimer()
        }
    }

    class InterstitialManagerFullScreenContentCallback(
        val adId: String = "",
        val adUnitName: String = ""
    ) : InterstitialAdEventCallback {
        override fun onAdShowedFullScreenContent() {

        }

        override fun onAdImpression() {}

        override fun onAdClicked() {}

        /**
         * Dropping the ad makes hasInterstitial false and lets the next load store a fresh one.
         */
        override fun onAdDismissedFullScreenContent() {
            updateInterstitialAd(null)
            updateInterstitialState(State.dismissed)
        }

        /**
         * A failed show is recorded the same way as a failed load: error report values, then the
         * error state.
         */
        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            stopTimer()
            updateInterstitialReportValues(
                ReportValues(
                    adId = adId,
                    action = ActionReport.adError,
                    adUnitName = adUnitName,
                    errorMessage = fullScreenContentError.message,
                    errorCode = fullScreenContentError.code.name
                )
            )
            updateInterstitialState(State.error)
        }
    }
}
